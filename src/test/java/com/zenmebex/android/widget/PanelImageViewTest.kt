/*
 * Exercises the home screen's image panel with two configured images. Each test gets its panel
 * from imagePanel, which signs in against the stub server, writes the images into the active
 * gathering's image panel settings, sets up a HomeActivity and takes the only PanelImageView in
 * its scrolling column. One test checks the page count, the panel height and that the chosen page
 * outlives the view. The other checks what clicking the linked image does.
 */
package com.zenmebex.android.widget

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.zenmebex.android.Application
import com.zenmebex.android.signIn
import com.zenmebex.android.waitFor
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.android.util.UI
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.math.ceil
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class PanelImageViewTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for each test, so each test starts its own stub server, which
     * tearDown stops.
     */
    private val server = StubServer.start()
    private val link = "https://example.com/program"

    @After
    fun tearDown() = server.stop()

    /** The image panel of a new home screen, configured with a 4:3 image with a link and a 16:9 one. */
    private fun imagePanel(): PanelImageView {
        signIn(app, server, null)
        // The settings are replaced before the activity is built below, so the panel is made from
        // these two images.
        app.activeGathering.configuration.panels.first { it.type == "image" }.settings = JsonParser.parseString(
            """{"images": {"value": [{"url": "${server.baseUrl}a.png", "width": 400, "height": 300, "link": "$link"},
               {"url": "${server.baseUrl}b.png", "width": 1600, "height": 900, "link": null}]}}""")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val scroll = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView
        return (scroll.getChildAt(0) as LinearLayout).children.filterIsInstance<PanelImageView>().single()
    }

    @Test
    fun pagesImagesAtTheTallestImagesHeightAndKeepsThePageAcrossDetach() {
        val panel = imagePanel()
        val metrics = panel.resources.displayMetrics
        // Expected width is the shorter screen side less 6 dp on each side; for example, 360 px at
        // density 1 gives 348 px.
        val width = min(metrics.widthPixels, metrics.heightPixels) - 2 * UI.dpToPx(panel.context, 6)
        // The taller aspect is 300/400 = 0.75 against 900/1600 = 0.5625, so for that example width
        // the expected height is ceil(348 × 3 / 4) = 261 px.
        assertEquals(listOf(2, ceil(width * 3 / 4.0).toInt()), listOf(panel.viewPager.adapter!!.count, panel.layoutParams.height))

        panel.viewPager.currentItem = 1
        (panel.parent as ViewGroup).removeView(panel)
        // imagePanel builds a second home screen whose new panel is expected to open on page 1,
        // the page left on the detached one.
        assertEquals(1, imagePanel().viewPager.currentItem)
    }

    @Test
    fun linkedImageOpensItsLinkOrTellsThatNoAppCan() {
        val panel = imagePanel()
        // Pages are added to the ViewPager later, so the test waits until both exist.
        waitFor { panel.viewPager.childCount == 2 }
        // Each page holds its image as the first child; only the image with a link is expected to
        // be clickable.
        val image = panel.viewPager.children.map { (it as ViewGroup).getChildAt(0) }.first { it.isClickable }

        image.performClick()
        // No activity handles the link's VIEW intent yet, so the click is expected to show a toast
        // instead of starting anything.
        assertEquals(app.getString(com.zenmebex.android.R.string.no_browser_app), ShadowToast.getTextOfLatestToast())

        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Registers a browser activity for exactly this intent, so the second click resolves and
        // starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        image.performClick()
        assertEquals(view.data, shadowOf(panel.context as HomeActivity).nextStartedActivity.data)
    }
}
