package com.zenmebex.android

import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.zenmebex.stubs.StubServer
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** WorkManager running each piece of work at once on the calling thread, fresh for each test. */
fun useSynchronousWorkManager(app: Application) = WorkManagerImpl.setDelegate(
    TestWorkManagerImpl(app, Configuration.Builder().setExecutor { it.run() }.build(), WorkManagerTaskExecutor { it.run() }))

/** Points the app at the server stand-in, signed in with the token when one is given. */
fun signIn(app: Application, server: StubServer, token: String?) = app.getSharedPreferences("application", 0).edit()
    .putString(Application.SERVER_BASE_URL, server.baseUrl).putString("access_token", token).commit()

/** Runs the main looper until the condition holds, while loaders and requests work in the background. */
fun waitFor(condition: () -> Boolean) {
    // Up to 500 rounds of 20 ms on the looper clock, about 10 seconds of looper time in all.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // Advancing the looper clock does not move real time; this sleep gives background threads
        // time to finish.
        Thread.sleep(10)
    }
    // Throws an AssertionError, failing the test.
    fail("timed out")
}
