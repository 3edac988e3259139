/*
 * Checks the home screen's message panel against rows written straight into the app's message and
 * speaker providers. Four messages are stored, one of them not panel displayable, and the panel's
 * display limit is set to 2. The test then checks which messages become pages and in what order,
 * their texts and header icons, and that a click opens the message screen. It also checks that a
 * newer message shifts the pages and that the pages are then not rebuilt.
 */
package com.zenmebex.android.widget

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.contentValuesOf
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.zenmebex.android.Application
import com.zenmebex.android.signIn
import com.zenmebex.android.waitFor
import com.zenmebex.android.R
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.android.activities.MessagesActivity
import com.zenmebex.android.data.providers.MessageProvider
import com.zenmebex.android.data.providers.SpeakerProvider
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanelMessageViewTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer.start()

    @After
    fun tearDown() = server.stop()

    @Test
    fun pagesTheNewestPanelMessagesWithTheirAuthorsPortraitAndOpensThem() {
        val g = app.activeGathering.id
        // Inserts one message row for the active gathering; panel defaults to 1, which keeps the
        // message eligible for the panel.
        fun message(id: Int, subject: String, sentAt: String, kind: String, authorId: Int, author: String, panel: Int = 1) =
            app.contentResolver.insert(MessageProvider.getContentUri(g), contentValuesOf("_id" to id, "subject" to subject,
                "sent_at" to sentAt, "author_kind" to kind, "author_id" to authorId, "author_name" to author, "panel_displayable" to panel))
        message(1, "Oldest", "2026-06-01T07:00:00.000Z", "attendee", 13, "Ben Ortiz")
        message(2, "Old", "2026-06-01T08:00:00.000Z", "attendee", 12, "Ann Lee")
        message(3, "New", "2026-06-01T10:00:00.000Z", "speaker", 7, "Maya Stern")
        // This is the newest of the first four, but panel_displayable 0 keeps it off the panel, so
        // the pages are expected to be messages 3 and 2.
        message(4, "Hidden", "2026-06-01T11:00:00.000Z", "speaker", 7, "Maya Stern", panel = 0)
        // A speaker row with only an id: it exists for author 7 but has no photo.
        app.contentResolver.insert(SpeakerProvider.getContentUri(g), contentValuesOf("_id" to 7))
        app.activeGathering.configuration.panels.first { it.type == "message" }.settings =
            JsonParser.parseString("""{"displayLimit": {"value": 2}}""")
        signIn(app, server, null)

        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val scroll = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView
        val panel = (scroll.getChildAt(0) as LinearLayout).children.filterIsInstance<PanelMessageView>().single()
        // Icons are compared by bitmap identity, so the expected bitmaps come from the same
        // resource drawables the panel is expected to use.
        val bitmap = { id: Int -> (ContextCompat.getDrawable(activity, id) as BitmapDrawable).bitmap }
        val icon = { page: ViewGroup -> page.findViewById<ImageView>(R.id.headericon) }
        val iconBitmap = { page: ViewGroup -> (icon(page).drawable as? BitmapDrawable)?.bitmap }
        // ViewPager children need not be in page order, so pages are sorted by their Int tag.
        val pages = { panel.viewPager.children.map { it as ViewGroup }.sortedBy { it.tag as Int }.toList() }
        // Waiting for the second page's profile icon as well as for two pages means the attendee
        // author's icon is settled before anything is read.
        waitFor { pages().size == 2 && iconBitmap(pages()[1]) === bitmap(R.drawable.ic_feature_profile) }

        val texts = pages().map { page -> listOf(R.id.subject, R.id.author, R.id.date).map { page.findViewById<TextView>(it).text.toString() } }
        // Message 1 is the third newest and falls outside the limit of 2; the dates are the stored
        // sent_at strings, unchanged.
        assertEquals(listOf(listOf("New", "Maya Stern", "2026-06-01T10:00:00.000Z"), listOf("Old", "Ann Lee", "2026-06-01T08:00:00.000Z")), texts)
        // The speaker has a row without a photo, so the messages icon stays, untinted; the attendee has no row.
        assertEquals(listOf(true, false, true), listOf(iconBitmap(pages()[0]) === bitmap(R.drawable.ic_feature_messages),
            icon(pages()[0]).colorFilter != null, icon(pages()[1]).colorFilter != null))

        pages()[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // -1 is only the default for a missing extra; message 3 is on the first page.
        assertEquals(listOf(MessagesActivity::class.java.name, 3L), listOf(intent.component!!.className, intent.getLongExtra("message_id", -1)))

        // a newer message moves the others down a page; the pages then stay as built once their portraits are in
        message(5, "Newest", "2026-06-01T12:00:00.000Z", "attendee", 13, "Ben Ortiz")
        waitFor { pages().map { it.findViewById<TextView>(R.id.subject).text.toString() } == listOf("Newest", "New") }
        val built = pages()
        // Gives background work real time to end, then the main looper runs whatever was queued
        // meanwhile; if pages had been rebuilt, built would hold other view instances than pages()
        // does.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(built, pages())
    }
}
