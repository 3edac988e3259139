/*
 * Tests the check-in button that EventActivity exposes through its CheckInManager. Each manager
 * call stores a new event with its own check-in settings, starts an EventActivity for it and
 * returns its manager; signIn stores a token with or without a profile. Tests press the button and
 * then check what it leads to: the started activity, the alert dialog, the button label, the rows
 * in CheckInProvider or the check-ins received by the stub server. Check-in start and end times
 * are given relative to a single now taken when the test instance is created.
 */
package com.zenmebex.android.util

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.waitFor
import com.zenmebex.android.useSynchronousWorkManager
import com.zenmebex.android.activities.EventActivity
import com.zenmebex.android.activities.VisitorIdentificationActivity
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.data.providers.EventProvider
import com.zenmebex.android.util.CheckInManager.Type
import com.zenmebex.android.widget.AlertActivity
import com.zenmebex.android.widget.PromptActivity
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Instant

/** The check-in button of the event screen. */
@RunWith(RobolectricTestRunner::class)
class CheckInManagerTest {
    /**
     * The Robolectric application, whose preferences, providers and work manager all the helpers
     * use.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new stub server for each test instance, stopped after the test.
     */
    private val server = StubServer.start()
    /**
     * Window bounds are built from this one instant, so their offsets in seconds stay fixed within
     * a test.
     */
    private val now = Instant.now()
    /**
     * Each test instance starts at 101, so the first event a test creates has id 101.
     */
    private var nextEventId = 101L
    /**
     * Always the activity of the most recent manager call, which is where started and the prompt
     * checks look.
     */
    private lateinit var activity: EventActivity

    @Before
    fun setUp() = useSynchronousWorkManager(app)

    @After
    fun tearDown() = server.stop()

    /**
     * A null profile still stores the access token, giving a signed-in user with no profile.
     */
    private fun signIn(profile: String?) = app.getSharedPreferences("application", 0).edit()
        .putString(Application.SERVER_BASE_URL, server.baseUrl).putString("access_token", "ann-token")
        .putString("user_profile", profile).commit()

    /** The check-in manager of the screen of a new event with these check-in settings. */
    private fun manager(type: Type, checkOuts: Boolean = true, code: String? = null, startAt: Instant? = null, endAt: Instant? = null): CheckInManager {
        val id = nextEventId++
        app.contentResolver.insert(EventProvider.getContentUri(app.activeGathering.id), contentValuesOf("_id" to id, "name" to "Talk",
            "check_in_type" to type.type, "check_outs_enabled" to checkOuts, "check_in_code" to code,
            "check_in_starts_at" to startAt?.toString(), "check_in_ends_at" to endAt?.toString()))
        // The event is stored before the activity starts, so the screen reads its check-in
        // settings on creation.
        activity = Robolectric.buildActivity(EventActivity::class.java, Intent(app, EventActivity::class.java).putExtra("event_id", id))
            .setup().get()
        return activity.checkInManager!!
    }

    /**
     * The label is the text of the button's first child, which must be a TextView.
     */
    private fun CheckInManager.label() = (button!!.getChildAt(0) as TextView).text.toString()

    /**
     * Each call removes the next recorded start, so consecutive calls see consecutive starts.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun asksToSignInThenToParticipate() {
        // Type NONE hides the button.
        assertEquals(View.GONE, manager(Type.NONE).button!!.visibility)
        manager(Type.UNVERIFIED).apply { assertEquals(View.VISIBLE, button!!.visibility) }.checkInPress()
        val identification = Robolectric.buildActivity(VisitorIdentificationActivity::class.java, started()).setup().get()
        // With no access token stored, a press opens identification with a sign-in message.
        assertEquals("Please log in first to check in.", identification.findViewById<TextView>(android.R.id.message).text)
        signIn(null)
        manager(Type.UNVERIFIED).checkInPress()
        // Signed in without a profile, a press shows an alert dialog instead of checking in.
        assertEquals("Join the gathering to use this.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun windowAndCodeRules() {
        signIn("{\"id\": 12}")
        // 7300 seconds is just over two hours, and the alert reads "2 hours".
        manager(Type.TIME_BOUNDED, startAt = now.plusSeconds(7300)).checkInPress()
        val alert = Robolectric.buildActivity(AlertActivity::class.java, started()).setup().get()
        assertEquals("Check-ins start in 2 hours.", alert.findViewById<TextView>(android.R.id.message).text)
        // The window ended 9 seconds ago, so the ended message is sent before any code is asked
        // for.
        manager(Type.CODE_AND_TIME_BOUNDED, code = "1", startAt = now.minusSeconds(99), endAt = now.minusSeconds(9)).checkInPress()
        assertEquals("Check-ins have ended.", started().getStringExtra("message"))
        manager(Type.CODE_AND_TIME_BOUNDED, code = "1", startAt = now.minusSeconds(99)).checkInPress()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        // An open window with a code opens PromptActivity for a result with request code 2.
        assertEquals("2 ${PromptActivity::class.java.name} Enter the check-in code",
            "${prompt.requestCode} ${prompt.intent.component!!.className} ${prompt.intent.getStringExtra("message")}")
        shadowOf(activity).receiveResult(prompt.intent, RESULT_OK, Intent().putExtra("value", "1"))
        waitFor { server.checkIns.size == 1 }
        // The code is uploaded as the entered string; toString of the JSON value keeps its quotes.
        assertEquals("\"1\"", server.checkIns.last()["code"].toString())
    }

    @Test
    fun storesCheckInsAndLaterCheckOutsForUpload() {
        signIn("{\"id\": 12}")
        val manager = manager(Type.UNVERIFIED)
        assertEquals("Check in", manager.label())
        manager.checkInPress()
        // Once uploaded, the label switches to Check out.
        waitFor { server.checkIns.size == 1 && manager.label() == "Check out" }
        manager.checkInPress()
        val checkIns = CheckInProvider.getContentUri(app.activeGathering.id)
        // A second press straight after checking in stores no check-out.
        assertEquals(0, app.contentResolver.query(checkIns, null, "checked_out_at IS NOT NULL", null, null)!!.use { it.count })
        val earlier = DateFormats.getServerFormat().format(java.util.Date.from(now.minusSeconds(40)))
        // Checked_in_at is moved 40 seconds into the past, in the server's date format, so the
        // next press comes long enough after check-in.
        app.contentResolver.update(checkIns, contentValuesOf("checked_in_at" to earlier), null, null)
        // The manager sees the new time in the provider before the next press, because its checkIn
        // takes its value from the stored row.
        waitFor { manager.checkIn.checkedInAt == Instant.parse(earlier) }
        manager.checkInPress()
        waitFor { server.checkIns.size == 2 && manager.label() == "Checked out" }
        // The second upload is for event 101, the first event of this test, and now carries
        // checked_out_at.
        assertEquals("event 101 true", server.checkIns.last().let { "${it["kind"].asString} ${it["resource_id"]} ${!it["checked_out_at"].isJsonNull}" })
        // With check-outs turned off, a finished check-in shows Checked in instead of offering
        // Check out.
        assertEquals("Checked in", manager(Type.UNVERIFIED, checkOuts = false).apply { checkInPress(); waitFor { checkIn.checkedIn } }.label())
    }
}
