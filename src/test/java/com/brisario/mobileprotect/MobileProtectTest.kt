package com.brisario.mobileprotect

import android.os.Looper
import android.os.Process
import com.brisario.mobileprotect.MobileProtectConfig.Companion.COVERAGE_METRICS
import com.brisario.mobileprotect.MobileProtectConfig.Companion.DYNAMIC_OBFUSCATION
import com.brisario.mobileprotect.MobileProtectConfig.Companion.EMULATOR_PROTECTION
import com.brisario.mobileprotect.coverage.network.NetworkCaptureService
import com.brisario.mobileprotect.coverage.network.RequestData
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.EventContext
import com.brisario.mobileprotect.model.MobileProtectDbHandler
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.protection.DynamicObfuscation
import java.security.Permission
import java.time.Duration
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric tests of the start-up checks, request capture, native messages, emulator handling
 * and event storage, all read back from the events table.
 */
@RunWith(RobolectricTestRunner::class)
class MobileProtectTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Native callback codes in arrival order; assertions compare whole lists, so an extra or
     * repeated code fails them.
     */
    private val messages = mutableListOf<Int>()

    @Before
    fun setUp() {
        // the library's singletons outlive each test's application
        ReflectionHelpers.setStaticField(MobileProtectDbHandler::class.java, "instance", null)
        // A callback left by one test would otherwise receive the next test's events.
        EventsCallback.callback = null
        // Set before any start, so the code sent while the native library loads is recorded too.
        DynamicObfuscation.setNativeCallback { code, _ -> messages += code }
    }

    private fun start(vararg items: Pair<String, IndividualConfig>) =
        MobileProtect.start(app, MobileProtectConfig(mapOf(*items)))

    /**
     * Rows come back in insertion order; a type never logged gives an empty list, which the tests
     * count as zero.
     */
    private fun contexts(type: String) = MobileProtectDbHandler.getInstance(app).readableDatabase
        .rawQuery("SELECT event_context FROM events WHERE event_type = ? ORDER BY rowid", arrayOf(type))
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /**
     * Calls the private static handler by reflection as the native side would; only the code
     * differs between calls.
     */
    private fun nativeMessage(code: Int) = ReflectionHelpers.callStaticMethod<Unit>(DynamicObfuscation::class.java,
        "onNativeMessage", ClassParameter.from(Int::class.javaPrimitiveType, code), ClassParameter.from(String::class.java, "m"))

    @Test
    fun startRunsTheChecksAndLoadsTheNativeLibraryOnlyWhenEnabled() {
        // With this property set, a start logs one unlocked-bootloader and one root event, but no
        // running-as-root or emulator event.
        ShadowSystemProperties.override("ro.debuggable", "1")
        // With the native option off, nothing may reach the native callback.
        start(DYNAMIC_OBFUSCATION to IndividualConfig(false))
        assertEquals(1, contexts("UNLOCKED_BOOTLOADER_DETECTED").size)
        assertEquals(1, contexts("ROOT_DETECTED").size)
        assertEquals(0, contexts("RUNNING_AS_ROOT").size + contexts("EMULATOR_DETECTED").size)
        assertEquals(emptyList<Int>(), messages)

        // A second start in the same process is accepted, and with the option on it loads the
        // library.
        start(DYNAMIC_OBFUSCATION to IndividualConfig(true))
        assertEquals(listOf(0), messages) // the native library's check-in
    }

    @Test
    fun networkCaptureLogsARequestOncePerWindowOf100() {
        // With no configuration, and then with capture disabled, requests are not stored: neither
        // URL appears in the final list.
        MobileProtect._config = null
        NetworkCaptureService.logRequest(RequestData("https://a.example/unconfigured"))
        start(COVERAGE_METRICS to IndividualConfig(false))
        NetworkCaptureService.logRequest(RequestData("https://a.example/disabled"))
        start(COVERAGE_METRICS to IndividualConfig(true))
        // Two bare IPs and the SDK's own API host, written in capitals, are skipped. The first
        // a.example request is stored, its repeat after 99 other URLs is dropped, and after the
        // 100th other URL it is stored again.
        val others = (0..99).map { "https://b.example/$it" }
        val urls = listOf("10.1.2.3", "192.168.0.7", "https://MOBILE-PROTECT-API.securetheorem.com/v1", "https://a.example/") +
            others.take(99) + "https://a.example/" + others.last() + "https://a.example/"
        urls.forEach { NetworkCaptureService.logRequest(RequestData(it)) }
        // Each stored context is JSON whose url field holds the request URL.
        assertEquals(listOf("https://a.example/") + others + "https://a.example/",
            contexts("URL_ACCESSED").map { JSONObject(it).getString("url") })
    }

    @Test
    fun tamperMessagesAreLoggedAndAllReachTheNativeCallback() {
        start(DYNAMIC_OBFUSCATION to IndividualConfig(true))
        (1..3).forEach { nativeMessage(it) }
        // Code 0 is the one sent on load; codes 1 to 3 follow in order.
        assertEquals(listOf(0, 1, 2, 3), messages)
        // Only codes 1 to 3 are logged as tamper events, not the load-time 0.
        assertEquals(3, contexts("TAMPERING_ATTEMPT_DETECTED").size)
        // Code 4 is rejected with an exception before reaching the callback, so the count stays at
        // 4.
        assertThrows(IllegalArgumentException::class.java) { nativeMessage(4) }
        assertEquals(4, messages.size)
    }

    @Test
    fun emulatorIsLoggedAndBlockedWithACrashOnlyWhenConfigured() {
        // An emulator fingerprint, so the emulator check fires.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a")
        // Without configuration the emulator is only logged: no block event and no kill.
        start()
        assertEquals(1, contexts("EMULATOR_DETECTED").size)
        assertEquals(0, contexts("EMULATOR_BLOCKED").size)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))

        // Kept so it can be put back; other tests need normal exit behaviour.
        val manager = System.getSecurityManager()
        // Every other permission is allowed, so only the exit is refused.
        System.setSecurityManager(object : SecurityManager() { // keeps this JVM alive through the crash
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // With both flags set, the start kills the process and then exits; the exit surfaces
            // here as the SecurityException.
            assertThrows(SecurityException::class.java) { start(EMULATOR_PROTECTION to IndividualConfig(true, true)) }
        } finally {
            // Restored even if the assertion fails, so later tests do not inherit the refused
            // exit.
            System.setSecurityManager(manager)
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // The block event is stored before the exit, so it survives the crash.
        assertEquals(1, contexts("EMULATOR_BLOCKED").size)
    }

    @Test
    fun eventsAreStoredAndCalledBack() {
        start()
        val received = mutableListOf<CallbackEvent>()
        EventsCallback.callback = { received += it }
        // Stored and called back.
        SdkEvent.logNewEvent("TEST_EVENT", EventContext(mapOf("k" to "v")), app, CallbackEvent.RUNNING_AS_ROOT)
        // Without context and application this event is neither stored nor called back.
        SdkEvent.logNewEvent("TEST_EVENT", null, null, CallbackEvent.ROOT_DETECTED)
        MobileProtectDbHandler.getInstance(app).readableDatabase
            .rawQuery("SELECT * FROM events WHERE event_type = 'TEST_EVENT'", null).use { c ->
                assertEquals(1, c.count)
                c.moveToFirst()
                // Column 0 must parse as a UUID, or this throws and the test fails.
                UUID.fromString(c.getString(0))
                assertEquals("""{"k":"v"}""", c.getString(2))
                // Column 3 holds seconds since the epoch, allowed within 2 seconds of now.
                assertEquals(System.currentTimeMillis() / 1000.0, c.getLong(3).toDouble(), 2.0)
            }
        // Callbacks are posted to the main looper and only arrive once it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(CallbackEvent.RUNNING_AS_ROOT), received)
    }
}
