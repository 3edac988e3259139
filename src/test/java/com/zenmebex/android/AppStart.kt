package com.zenmebex.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.stubs.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): the server stand-in running, the launcher started under
 * Robolectric, its screen written to the file named by -Dscreenshot. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = StubServer.start()
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("application", 0).edit()
                .putString(Application.SERVER_BASE_URL, server.baseUrl).commit()
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = home.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File(System.getProperty("screenshot", "home.png"))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Home screen of ${home.activeGathering.name} written to ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
