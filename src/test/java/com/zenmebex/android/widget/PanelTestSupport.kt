package com.zenmebex.android.widget

import android.os.Looper
import com.zenmebex.android.Application
import com.zenmebex.stubs.StubServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Points the app at the server stand-in, signed in with the token when one is given. */
fun signIn(app: Application, server: StubServer, token: String?) = app.getSharedPreferences("application", 0).edit()
    .putString(Application.SERVER_BASE_URL, server.baseUrl).putString("access_token", token).commit()

/** Runs the main looper until the condition holds, while loaders and requests work in the background. */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
