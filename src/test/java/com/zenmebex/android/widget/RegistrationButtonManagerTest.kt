/*
 * Tests the event screen's registration button against the stub server's registration endpoints.
 * button signs in with a token, opens EventActivity for an event id, takes the second child of the
 * content's LinearLayout and waits until its label is no longer "Checking Status". The tests cover
 * registering and unregistering with the assigned-events provider kept in step, a refusal that
 * shows the server's message, and a token the server does not know.
 */
package com.zenmebex.android.widget

import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.signIn
import com.zenmebex.android.waitFor
import com.zenmebex.android.activities.EventActivity
import com.zenmebex.android.api.Endpoint
import com.zenmebex.android.api.JsonRequestBody
import com.zenmebex.android.data.providers.AssignedEventProvider
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class RegistrationButtonManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer.start()

    @After
    fun tearDown() = server.stop()

    /**
     * The stub server reads this URL as events/#/registration for gathering 1; it is used here to
     * change registrations outside the app.
     */
    private fun registration(eventId: Long) = URI.create("${server.baseUrl}api/gatherings/1/events/$eventId/registration")

    /** The event screen's registration button, once the status has been fetched. */
    private fun button(eventId: Long, token: String?): ActionButton {
        signIn(app, server, token)
        val activity = Robolectric.buildActivity(EventActivity::class.java,
            Intent(app, EventActivity::class.java).putExtra("event_id", eventId)).setup().get()
        val button = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(1) as ActionButton
        waitFor { label(button) != "Checking Status" }
        return button
    }

    private fun label(button: ActionButton) = (button.getChildAt(0) as TextView).text.toString()

    private fun clickAndWait(button: ActionButton) {
        button.performClick()
        // Child 1 is expected to be hidden again once the request has been answered; 0 is
        // View.VISIBLE.
        waitFor { button.getChildAt(1).visibility != 0 }
    }

    /**
     * Counts the stored assigned-event rows for the event: 1 once registered, 0 otherwise; use
     * closes the cursor.
     */
    private fun assigned(eventId: Long) = app.contentResolver.query(
        AssignedEventProvider.getContentUri(app.activeGathering.id, eventId), null, null, null, null)!!.use { it.count }

    @Test
    fun clicksRegisterAndUnregisterAndKeepTheAssignedEvents() {
        val button = button(103, "ann-token")
        assertEquals(listOf("Register", 1f, false), listOf(label(button), button.alpha, button.isHighlighted))

        clickAndWait(button)
        assertEquals(listOf("Registered", true, 1), listOf(label(button), button.isHighlighted, assigned(103)))

        clickAndWait(button)
        assertEquals(listOf("Register", false, 0), listOf(label(button), button.isHighlighted, assigned(103)))
    }

    @Test
    fun refusalShowsTheServersMessage() {
        val chloe = Endpoint("Bearer chloe-token")
        // Another attendee first drops any registration it holds for 102, so the event starts from
        // a known state.
        chloe.delete(registration(102), null).close()
        val button = button(102, "ann-token")
        // This registration happens after the button has read its status and is expected to fill
        // the event, so the button's status is stale when the click reaches the server.
        chloe.post(registration(102), JsonRequestBody.create("")).close()

        clickAndWait(button)
        // The server answers Full, so the button is dimmed to 0.5 and no assigned row is stored.
        assertEquals(listOf("Full", 0.5f, 0), listOf(label(button), button.alpha, assigned(102)))
        assertEquals("This event is full.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun failedRequestShowsTheErrorStatus() {
        // The stub server answers 401 to any token it does not know, so the status check itself
        // fails.
        val button = button(103, "unknown-token")
        assertEquals(listOf("Registration unavailable", 0.5f), listOf(label(button), button.alpha))

        // A plain click without clickAndWait, because the dialog is expected at once.
        button.performClick()
        assertEquals("The registration status could not be checked.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
