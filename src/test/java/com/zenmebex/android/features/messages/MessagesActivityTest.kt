/*
 * Drives MessagesActivity under Robolectric with a Compose test rule, a stub HTTP server and a
 * WebView shadow that records every injected script. Each test writes sign-in preferences and
 * starts the activity through launch, sometimes after seeding groups or attendees straight into
 * the content providers. It then clicks and types through Compose nodes and waits with until or
 * waitFor. Results are checked on screen, in the scripts sent to the conversation page, in
 * provider queries, or in what the stub server received. The conversation is an HTML asset in a
 * WebView, reached through loadPage, which finds that view, completes its load and waits for a
 * given script.
 */
package com.zenmebex.android.features.messages

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.zenmebex.android.Application
import com.zenmebex.android.useSynchronousWorkManager
import com.zenmebex.android.activities.MessagesActivity
import com.zenmebex.android.data.providers.AttendeeProvider
import com.zenmebex.android.data.providers.MessageGroupParticipantProvider
import com.zenmebex.android.data.providers.MessageProvider
import com.zenmebex.android.data.providers.MessageStateProvider
import com.zenmebex.android.features.messages.repo.MessagesRepository
import com.zenmebex.stubs.StubServer
import java.io.StringReader
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * The Config line installs LoadedWebView for every WebView created in these tests, so loadPage can
 * cast the shadow and read its scripts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MessagesActivityTest.LoadedWebView::class])
class MessagesActivityTest {
    companion object {
        /**
         * Every wait made through until has this limit, in milliseconds (30 seconds).
         */
        const val TIMEOUT = 30_000L
    }

    /** Robolectric's WebView, reporting the page as loaded and keeping every script it is given. */
    @Implements(WebView::class)
    class LoadedWebView : ShadowWebView() {
        /**
         * Scripts are kept in call order, so callers can take the latest with last.
         */
        val scripts = mutableListOf<String>()

        /**
         * A progress of 100 makes any check on WebView.getProgress see a finished page.
         */
        @Implementation
        protected fun getProgress() = 100

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // The script is recorded before the call is passed on to the default shadow, so it is
            // kept whatever that call does.
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val resolver = app.contentResolver
    /**
     * JUnit builds a new instance for each test, so each test starts its own stub server and stops
     * it in tearDown.
     */
    private val server = StubServer.start()
    /**
     * Only the latest launch is held here. Tests that launch twice close the first scenario
     * themselves before launching again.
     */
    private var scenario: ActivityScenario<MessagesActivity>? = null

    @Before
    fun setUp() = useSynchronousWorkManager(app)

    @After
    fun tearDown() {
        // Closing the activity before stopping the server keeps the stub alive for any request the
        // activity still has in flight.
        scenario?.close()
        server.stop()
    }

    /** Signs Ann (attendee 12) in and opens the messages; with a message id, that message. */
    private fun launch(privateMessages: Boolean = true, messageId: Long? = null, baseUrl: String = server.baseUrl) {
        // commit writes synchronously, so the activity sees the base URL, the token and the
        // profile from its first read. The profile's private_messages flag decides whether the New
        // action is shown.
        app.getSharedPreferences("application", Context.MODE_PRIVATE).edit().putString(Application.SERVER_BASE_URL, baseUrl)
            .putString("access_token", "ann-token").putString("token_type", "bearer")
            .putString("user_profile", """{"_id": 12, "private_messages": $privateMessages}""").commit()
        val intent = Intent(app, MessagesActivity::class.java)
        // Without an id, the activity opens on the list of groups.
        messageId?.let { intent.putExtra("message_id", it) }
        scenario = ActivityScenario.launch(intent)
    }

    private fun nodes(text: String) = compose.onAllNodesWithText(text)

    /** Waits, running the main looper, until the condition holds. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(TIMEOUT) { compose.waitForIdle(); condition() }

    /**
     * Polls until at least one node matches. A fresh collection is fetched on every poll, so nodes
     * that appear later are found.
     */
    private fun waitFor(nodes: () -> SemanticsNodeInteractionCollection) = until { nodes().fetchSemanticsNodes().isNotEmpty() }

    private fun refresh() {
        compose.onNodeWithText("Refresh").performClick()
        // Ben Ortiz is the title of a group that the server's answer contains, so his name shows
        // that the refreshed list has been drawn.
        waitFor { nodes("Ben Ortiz") }
    }

    /** Stores a group of Ann and Ben with an unread HTML message of Ben, as the server would send it. */
    private fun storeGroup() = app.activeGathering.configuration.getResourceDependency("message_groups")!!.run {
        // Group 9 holds message 90 from Ben (attendee 13). Its HTML body is what the list summary
        // later strips of tags and shortens.
        loadObject(JsonReader(StringReader("""{"id": 9, "name": null, "can_send": true, "participants": [
            {"id": 12, "kind": "attendee", "name": "Ann Lee", "photo_url": null, "position": 0, "is_current_user": true},
            {"id": 13, "kind": "attendee", "name": "Ben Ortiz", "photo_url": null, "position": 1, "is_current_user": false}],
            "messages": [{"id": 90, "subject": null, "body": "<p>Hello <b>Ann</b>, the keynote moves to hall B at ten</p>",
            "content_type": "text/html", "sent_at": "2026-06-02T09:00:00.000Z", "author_id": 13, "author_kind": "attendee",
            "author_name": "Ben Ortiz", "author_photo_url": null, "author_is_current_user": false, "panel_displayable": false}]}""")),
            primaryRecordClass, app.resources, resolver)
    }

    /**
     * Ids run from 12 (Ann, the signed-in user) to 17 (Finn). receives_messages is true only for
     * the first five names, so Finn Hay is stored as unable to receive messages.
     */
    private fun storeAttendees() = listOf("Ann Lee", "Ben Ortiz", "Chloe Kim", "Dan Roe", "Eve Poe", "Finn Hay").forEachIndexed { i, name ->
        resolver.insert(AttendeeProvider.getContentUri(1), contentValuesOf("_id" to 12 + i, "name" to name, "receives_messages" to (i < 5)))
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    /** Waits until the conversation page is requested, lets it load and waits for a script starting with [prefix]. */
    private fun loadPage(prefix: String): Pair<WebView, List<String>> {
        var webView: WebView? = null
        until {
            // The view is looked up again on every poll, since the conversation may not have
            // created its WebView yet.
            scenario!!.onActivity { webView = findWebView(it.window.decorView) }
            webView?.let { shadowOf(it).lastLoadedUrl } != null
        }
        // The conversation page is a bundled asset, not a page from the server.
        assertEquals("file:///android_asset/messages/index.html", shadowOf(webView).lastLoadedUrl)
        // Robolectric never reports loading progress on its own, so the chrome client is told by
        // hand that the page has finished loading.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        val scripts = (shadowOf(webView) as LoadedWebView).scripts
        // Waits for the script the test cares about, because other scripts may be sent first.
        until { scripts.any { it.startsWith(prefix) } }
        return webView!! to scripts
    }

    /**
     * Rows are ordered by message id, so the list follows storage order, for example ["Lunch at
     * noon?", "Sure, see you there."] for group 1.
     */
    private fun messageBodies(group: Long) = resolver.query(MessageProvider.getContentUri(1), arrayOf("messages.body"),
        "messages.message_group_id = ?", arrayOf("$group"), "messages._id")!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    private fun send(body: String) {
        // Finds the composer as the only node that accepts text input.
        compose.onNode(hasSetTextAction()).performTextInput(body)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun listsStoredGroupsWithSummaryAndUnreadBadge() {
        storeGroup()
        launch()
        waitFor { nodes("Ben Ortiz") }
        // The signed-in user is left out of the group's title.
        nodes("Ann Lee").assertCountEquals(0)
        // The summary keeps the first 40 characters of the tag-free body, "Hello Ann, the keynote
        // moves to hall B a", and adds "...".
        nodes("Hello Ann, the keynote moves to hall B a...").assertCountEquals(1)
        // The single "1" is the unread count of message 90.
        nodes("1").assertCountEquals(1)
        nodes("New").assertCountEquals(1)
        // Closed here because the next launch replaces scenario, and tearDown closes only the
        // latest one.
        scenario!!.close()

        launch(privateMessages = false)
        waitFor { nodes("Ben Ortiz") }
        // With private_messages false, the New action is hidden while the stored group is still
        // listed.
        nodes("New").assertCountEquals(0)
    }

    @Test
    fun refreshStoresGroupsAndMessageStatesFromTheServer() {
        launch()
        refresh()
        // group 1: Ben's message is read on the server; group 2: the speaker's message is unread
        waitFor { nodes("Maya Stern, Ben Ortiz, Chloe Kim") }
        // Only group 2 has an unread message, so exactly one badge reading 1 appears.
        nodes("1").assertCountEquals(1)
        assertEquals(listOf("Lunch at noon?", "Sure, see you there."), messageBodies(1))
    }

    @Test
    fun conversationReceivesMessagesByDayAndStoresViewedMessageAsRead() {
        launch()
        refresh()
        compose.onNodeWithText("Maya Stern, Ben Ortiz, Chloe Kim").performClick()
        val (webView, scripts) = loadPage("Client.setMessages(")
        val script = scripts.last { it.startsWith("Client.setMessages(") }
        // The script's argument is JSON: an array of days. The one day is itself an array whose
        // element 1 is the list of that day's messages.
        val days = JsonParser.parseString(script.removePrefix("Client.setMessages(").removeSuffix(")")).asJsonArray
        val message = (days.single() as JsonArray)[1].asJsonArray.single().asJsonObject
        // Message 3 reaches the page as unviewed, with its body as plain text.
        assertEquals(listOf("3", "Slides are online.", "false"), listOf("id", "body", "viewed").map { message[it].asString })

        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge")
        // The method is called through reflection, just as the page's JavaScript would call the
        // interface named AndroidBridge.
        bridge.javaClass.getMethod("viewMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, "3")
        // Waits for the upload of the message state before checking the provider, so the stored
        // read time is checked only after the state has been sent.
        until { server.messageStateUploads.any { it["message_id"].asLong == 3L } }
        resolver.query(MessageStateProvider.getContentUri(1), arrayOf("read_at"), "message_id = 3", null, null)!!
            .use { it.moveToNext(); assertNotNull(it.getString(0)) }
    }

    @Test
    fun sendingStoresTheReturnedGroupAndClearsTheInput() {
        launch()
        refresh()
        compose.onNodeWithText("Ben Ortiz").performClick()
        send("See you at noon")
        // Group 1 is the one with Ben, so the sent text is stored under that group once the server
        // answers.
        until { messageBodies(1).contains("See you at noon") }
        // The text disappears from the screen, which shows that the input was emptied after a
        // successful send.
        until { nodes("See you at noon").fetchSemanticsNodes().isEmpty() }
        scenario!!.close()

        // a server that takes the message and does not answer yet: Send is off meanwhile
        ServerSocket(0).use { silent ->
            launch(baseUrl = "http://127.0.0.1:${silent.localPort}/")
            // The groups stored by the earlier refresh are still in the providers, so Ben Ortiz is
            // listed without a refresh against the silent port.
            compose.onNodeWithText("Ben Ortiz").performClick()
            send("Hi")
            // The socket is bound but never accepts or answers, so the send stays pending and the
            // button stays disabled for as long as the block runs.
            compose.onNodeWithContentDescription("Send").assertIsNotEnabled()
        }
    }

    @Test
    fun sendErrorsShowTheirSnackbar() {
        launch()
        refresh()
        compose.onNodeWithText("Ben Ortiz").performClick()
        // 501 characters is one over the limit of 500 named in the expected message.
        send("x".repeat(501))
        waitFor { nodes("Message too long: at most 500 characters.") }
        scenario!!.close()

        // The socket is closed as soon as its port is read, so requests to that port find nothing
        // listening and the send fails with a connection error.
        launch(baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        compose.onNodeWithText("Ben Ortiz").performClick()
        send("Hi")
        waitFor { nodes("No connection: the message was not sent.") }
    }

    @Test
    fun messageIdOpensItsConversation() {
        storeGroup()
        launch(messageId = 90)
        // "2 people" is the conversation header for group 9, which has Ann and Ben.
        waitFor { nodes("2 people") }
        // The id is passed to the page as a quoted string.
        assertEquals("Client.scrollTo('90')", loadPage("Client.scrollTo").second.last { it.startsWith("Client.scrollTo") })
        // its author has the id of the group's participant
        assertEquals("attendee-13", runBlocking { MessagesRepository(app.activeGathering, resolver).find("90") }!!.author.id)
        // after a recreation, back leads to the groups at once
        scenario!!.recreate()
        waitFor { nodes("2 people") }
        // Back after recreation has to leave the conversation itself and show the group list,
        // where New is visible.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor { nodes("New") }
        nodes("2 people").assertCountEquals(0)
    }

    @Test
    fun participantsMarkTheUserAndOfferAddingUnderTheLimit() {
        storeAttendees()
        launch()
        refresh()
        compose.onNodeWithText("Maya Stern, Ben Ortiz, Chloe Kim").performTouchInput { longClick() }
        // The three-name group has four participants, the signed-in user among them, shown once as
        // You.
        waitFor { nodes("4 people") }
        nodes("You").assertCountEquals(1)
        // At four people no Add action is offered.
        compose.onAllNodesWithContentDescription("Add").assertCountEquals(0)
        compose.onNodeWithContentDescription("Back").performClick()

        compose.onNodeWithText("Ben Ortiz").performTouchInput { longClick() }
        waitFor { nodes("2 people") }
        compose.onNodeWithContentDescription("Add").performClick()
        waitFor { compose.onAllNodesWithContentDescription("Selected") }
        // Before any choice, exactly one entry is already marked Selected.
        compose.onAllNodesWithContentDescription("Selected").assertCountEquals(1)
        // the user's choice outlives a recreated screen
        compose.onNodeWithText("Chloe Kim").performClick()
        scenario!!.recreate()
        waitFor { nodes("Chloe Kim") }
        // waitFor only shows that Chloe Kim is visible again. The fixed pause lets the rest of the
        // screen settle before the selections are counted.
        Thread.sleep(300)
        // Both the entry that was already selected and Chloe Kim stay selected after recreation.
        compose.onAllNodesWithContentDescription("Selected").assertCountEquals(2)
    }

    @Test
    fun newGroupSelectsUpToTheLimitAndFirstMessageCreatesIt() {
        storeAttendees()
        launch()
        compose.onNodeWithText("New").performClick()
        waitFor { nodes("Eve Poe") }
        // Neither the signed-in user nor Finn, who cannot receive messages, is offered.
        listOf("Ann Lee", "Finn Hay").forEach { nodes(it).assertCountEquals(0) }
        listOf("Ben Ortiz", "Chloe Kim", "Dan Roe", "Eve Poe").forEach { compose.onNodeWithText(it).performClick() }
        // Four names were tapped but only three are selected, so the tap on Eve Poe was not taken.
        compose.onAllNodesWithContentDescription("Selected").assertCountEquals(3)
        listOf("Ben Ortiz", "Dan Roe").forEach { compose.onNodeWithText(it).performClick() }
        compose.onNode(hasSetTextAction()).performTextInput("chl")
        // The filter "chl" leaves Chloe Kim and hides Eve Poe.
        nodes("Eve Poe").assertCountEquals(0)
        compose.onNodeWithContentDescription("Save").performClick()

        waitFor { nodes("2 people") }
        send("Hi Chloe")
        // Group 4 is the id given to the new group once the first message is sent, and that
        // message is stored under it.
        until { messageBodies(4).contains("Hi Chloe") }
        // Sorted, because the check is about who is in the group, not about their positions.
        resolver.query(MessageGroupParticipantProvider.getContentUri(1), arrayOf("name"), "message_group_id = 4", null, "position")!!
            .use { c -> assertEquals(listOf("Ann Lee", "Chloe Kim"), List(c.count) { c.moveToNext(); c.getString(0) }.sorted()) }
    }
}
