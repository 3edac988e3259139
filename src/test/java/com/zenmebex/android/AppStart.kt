package com.zenmebex.android

import android.graphics.Bitmap
import android.graphics.Canvas
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.android.widget.WebImageView
import com.zenmebex.stubs.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): the server stand-in running on the default base URL's port, the
 * launcher started under Robolectric, its screen written to the file named by -Dscreenshot once
 * the Welcome image has loaded. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Port 8080 matches the default base URL; the base URL is also written explicitly below.
        val server = StubServer.start(8080)
        try {
            // Committed before the activity is built, so it reads this base URL when created.
            RuntimeEnvironment.getApplication().getSharedPreferences("application", 0).edit()
                .putString(Application.SERVER_BASE_URL, server.baseUrl).commit()
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // The screen is only drawn once the image has loaded, not just laid out.
            waitFor { home.findViewById<WebImageView>(R.id.image_link)?.drawable != null }
            val screen = home.window.decorView
            // The decor view has its size after setup; native graphics mode makes the drawing
            // produce real pixels.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // Without the property, home.png in the working directory.
            val file = File(System.getProperty("screenshot", "home.png"))
            // PNG is lossless, so the quality argument has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Home screen of ${home.activeGathering.name} written to ${file.absolutePath}")
        } finally {
            // Stopped even on a timeout, freeing the port for the next run.
            server.stop()
        }
    }
}
