/*
 * Builds HomeActivity against StubServer and checks panels that load over the network: session
 * recommendations, a server answer that is not a list, and the spacer's height. Events go into the
 * provider before the activity starts. Sign-in stores the base URL and token first. Each test gets
 * its own StubServer, stopped afterwards.
 */
package com.zenmebex.android.features.home

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.zenmebex.android.Application
import com.zenmebex.android.signIn
import com.zenmebex.android.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import com.zenmebex.android.activities.EventActivity
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.android.data.providers.EventProvider
import com.zenmebex.android.util.UI
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomePanelsTest {
    /**
     * The empty rule launches no activity. Robolectric builds the activities here, and the rule
     * only reaches their Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer.start()

    @After
    fun tearDown() = server.stop()

    /**
     * Signs in before building, so the activity starts with the server URL and token already
     * stored.
     */
    private fun home(): HomeActivity {
        signIn(app, server, "ann-token")
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /**
     * Inserts one event for the active gathering. A hideTimes of 1 keeps its start time off the
     * panel. Every event gets the same speaker, whose photo URL points at StubServer.
     */
    private fun event(id: Long, name: String, startsAt: String, startTime: String, hideTimes: Int) =
        app.contentResolver.insert(EventProvider.getContentUri(app.activeGathering.id), contentValuesOf(
            "_id" to id, "name" to name, "hide_times" to hideTimes, "starts_at" to startsAt, "sort_starts_at" to startsAt,
            "start_time" to startTime, "end_time" to "6:00pm", "location_name" to "Hall $id", "listable_category_terms" to "Topic $id",
            "speakers_json" to """[{"full_name": "Maya Stern", "photo_url": "${server.baseUrl}maya.png"}]"""))

    @Test
    fun sessionRecommendationsShowTheRecommendedEventsInStartOrderAndOpenThem() {
        // Ann's recommendations are 101, 102, 103; the panel asks for two.
        app.activeGathering.configuration.panels.first { it.type == "session_recommendations" }.settings =
            JsonParser.parseString("""{"displayLimit": {"value": 2}}""")
        event(101, "Keynote", "2026-06-02T08:00:00.000Z", "10:00am", 0)
        event(102, "Workshop", "2026-06-01T12:00:00.000Z", "2:00pm", 1)
        event(103, "Closing", "2026-06-01T07:00:00.000Z", "9:00am", 0)
        val activity = home()

        // Recommendations arrive asynchronously, so the test waits up to ten seconds for the first
        // title to appear.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Keynote").fetchSemanticsNodes().isNotEmpty() }
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // Only the first two recommendations, 101 and 102, are kept and then ordered by start
        // time. So the workshop sits above the keynote, and the closing event never appears even
        // though it starts earliest.
        assertTrue(top("Workshop") < top("Keynote"))
        for (text in listOf("Jun 2", "10:00am", "Seats: Partially Full", "Seats: Full", "Hall 101", "Topic 102"))
            compose.onNodeWithText(text).assertExists()
        compose.onAllNodesWithText("Closing").assertCountEquals(0)
        // Event 102 hides its times, and the shared speaker's avatar appears once per shown event.
        compose.onAllNodesWithText("2:00pm").assertCountEquals(0)
        compose.onAllNodesWithContentDescription("Maya Stern").assertCountEquals(2)

        compose.onNodeWithText("Keynote").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // Clicking a card opens EventActivity with that event's id.
        assertEquals(listOf(EventActivity::class.java.name, 101L), listOf(intent.component!!.className, intent.getLongExtra("event_id", 0)))
    }

    @Test
    fun sessionRecommendationsShowNothingWithoutEvents() {
        home()
        compose.waitForIdle()
        compose.onAllNodesWithText("Recommended for you").assertCountEquals(0)

        // a server whose answer is no list: the home screen stays, with no recommendations
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions thrown on this thread are collected instead of ending the test, so a failure
        // while handling the answer shows up in the final assertion.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        val asked = AtomicInteger()
        // Binds an ephemeral loopback port, answers every path with an empty JSON object, and
        // counts the requests.
        val odd = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { x -> asked.incrementAndGet(); x.sendResponseHeaders(200, 0); x.responseBody.use { it.write("{}".toByteArray()) } }
            start()
        }
        app.getSharedPreferences("application", 0).edit().putString(Application.SERVER_BASE_URL, "http://127.0.0.1:${odd.address.port}/").commit()
        // This second activity is built after the base URL changes, so its requests go to this
        // server.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitFor { asked.get() > 0 }
        // A counted request only shows that the answer is on its way; the pause and idle give the
        // response time to be handled before the check.
        Thread.sleep(300)
        compose.waitForIdle()
        compose.onAllNodesWithText("Recommended for you").assertCountEquals(0)
        odd.stop(0)
        thread.uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun spacerIs32DpPerHeightUnit() {
        val activity = home()
        val panels = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        compose.waitForIdle()
        val spacer = app.activeGathering.configuration.panels.indexOfFirst { it.type == "spacer" }
        // Relies on one child view per configured panel, in order, so the spacer's index in the
        // configuration is also its view index.
        assertEquals(UI.dpToPx(activity, 32), panels.getChildAt(spacer).height)
    }
}
