package com.zenmebex.android.util

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.useSynchronousWorkManager
import com.zenmebex.android.activities.FeatureActivity
import com.zenmebex.android.activities.VisitorIdentificationActivity
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.util.CheckInManager.ResourceKind
import com.zenmebex.android.util.CheckInManager.Type
import com.zenmebex.android.widget.ActionButton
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

@RunWith(RobolectricTestRunner::class)
class CheckInManagerTest {
    class Host : FeatureActivity("events", false)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer.start()
    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()
    private val now = Instant.now()

    @Before
    fun setUp() = useSynchronousWorkManager(app)

    @After
    fun tearDown() = server.stop()

    private fun signIn(profile: String?) = app.getSharedPreferences("application", 0).edit()
        .putString(Application.SERVER_BASE_URL, server.baseUrl).putString("access_token", "ann-token")
        .putString("user_profile", profile).commit()

    private fun manager(type: Type, checkOuts: Boolean = true, code: String? = null, startAt: Instant? = null, endAt: Instant? = null) =
        object : CheckInManager(activity, Config(ResourceKind.EVENT, 101, type, checkOuts, code, startAt, endAt)) {
            override val buttonVisibility get() = View.VISIBLE
        }.also { it.button = ActionButton(activity) }

    private fun CheckInManager.label() = (button!!.getChildAt(0) as TextView).text.toString()

    private fun await(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun asksToSignInThenToParticipate() {
        manager(Type.UNVERIFIED).checkInPress()
        val identification = Robolectric.buildActivity(VisitorIdentificationActivity::class.java, started()).setup().get()
        assertEquals("Please log in first to check in.", identification.findViewById<TextView>(android.R.id.message).text)
        signIn(null)
        manager(Type.UNVERIFIED).checkInPress()
        assertEquals("Join the gathering to use this.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun windowAndCodeRules() {
        signIn("{\"id\": 12}")
        manager(Type.TIME_BOUNDED, startAt = now.plusSeconds(7300)).checkInPress()
        val alert = Robolectric.buildActivity(AlertActivity::class.java, started()).setup().get()
        assertEquals("Check-ins start in 2 hours.", alert.findViewById<TextView>(android.R.id.message).text)
        manager(Type.CODE_AND_TIME_BOUNDED, code = "1", startAt = now.minusSeconds(99), endAt = now.minusSeconds(9)).checkInPress()
        assertEquals("Check-ins have ended.", started().getStringExtra("message"))
        manager(Type.CODE_AND_TIME_BOUNDED, code = "1", startAt = now.minusSeconds(99)).checkInPress()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals("2 ${PromptActivity::class.java.name} Enter the check-in code",
            "${prompt.requestCode} ${prompt.intent.component!!.className} ${prompt.intent.getStringExtra("message")}")
    }

    @Test
    fun storesCheckInsAndLaterCheckOutsForUpload() {
        signIn("{\"id\": 12}")
        val manager = manager(Type.UNVERIFIED)
        assertEquals("Check in", manager.label())
        manager.checkInPress()
        await { server.checkIns.size == 1 && manager.label() == "Check out" }
        assertEquals("Checked in", manager(Type.UNVERIFIED, checkOuts = false).apply { await { checkIn.checkedIn } }.label())
        manager.checkInPress()
        val checkIns = CheckInProvider.getContentUri(app.activeGathering.id)
        assertEquals(0, app.contentResolver.query(checkIns, null, "checked_out_at IS NOT NULL", null, null)!!.use { it.count })
        val earlier = DateFormats.getServerFormat().format(java.util.Date.from(now.minusSeconds(40)))
        app.contentResolver.update(checkIns, contentValuesOf("checked_in_at" to earlier), null, null)
        await { manager.checkIn.checkedInAt == Instant.parse(earlier) }
        manager.checkInPress()
        await { server.checkIns.size == 2 && manager.label() == "Checked out" }
        assertEquals("event 101 true", server.checkIns.last().let { "${it["kind"].asString} ${it["resource_id"]} ${!it["checked_out_at"].isJsonNull}" })
    }
}
