/*
 * Checks the home screen and the slide-out menu under Robolectric. The first test builds
 * HomeActivity itself and walks its view tree from the content root down to the panel container.
 * The second drives MessagesActivity, which the Compose rule launches, through its menu button and
 * reads the menu's rows as plain views.
 */
package com.zenmebex.android.activities

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.widget.PanelImageView
import com.zenmebex.android.widget.PanelMessageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * Launches MessagesActivity before every test in the class, so it also exists during the test
     * that only inspects HomeActivity.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MessagesActivity>()

    @Test
    fun startsWithTheGatheringsPanelsInOrder() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals(1L, app.activeGathering.id)
        assertEquals("Zenmebex Summit", app.activeGathering.name)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The content root's first child is the scrolling view, whose background is checked below
        // against the gathering's "bg" colour.
        val scroll = home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The panels are the direct children of the scroll view's single child, so their classes,
        // read in order, give the configured panel order.
        val panels = (scroll.getChildAt(0) as ViewGroup).children.map { it::class.java }.toList()
        assertEquals(listOf(PanelImageView::class.java, ComposeView::class.java, ComposeView::class.java, PanelMessageView::class.java), panels)
        assertEquals("Home", home.title)
        assertEquals(app.activeGathering.design.colors.getColor("bg"), (scroll.background as ColorDrawable).color)
    }

    @Test
    fun menuListsFeaturesAndOpensMessages() {
        compose.onNodeWithContentDescription("Menu").performClick()
        val activity = compose.activity
        assertTrue(activity.slidingMenu.isMenuShowing)

        val items = (activity.slidingMenu.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val labels = items.children.map { (it as TextView).text.toString() }.toList()
        assertEquals(listOf("Home", "Messages", "Sessions", "Polls", "Videos", "Profile"), labels)
        // One click on the Messages row both starts MessagesActivity and closes the menu.
        items.getChildAt(labels.indexOf("Messages")).performClick()
        assertEquals(MessagesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(!activity.slidingMenu.isMenuShowing)
    }
}
