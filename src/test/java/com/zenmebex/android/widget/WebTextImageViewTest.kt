/*
 * Checks that two quick setImageURL calls leave only the later image as the view's left compound
 * drawable and report one finished load. A local HTTP server answers any path /N with an N×N PNG
 * and holds back size 10 for 300 ms. That makes the first request's answer arrive after the
 * second's.
 */
package com.zenmebex.android.widget

import android.os.Looper
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import com.sun.net.httpserver.HttpServer
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WebTextImageViewTest {
    @Test
    fun latestUrlsImageBecomesTheLeftDrawable() {
        val served = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // A thread per request, so the delayed answer does not hold back the second.
            executor = Executors.newCachedThreadPool()
            createContext("/") { x ->
                val size = x.requestURI.path.drop(1).toInt()
                if (size == 10) Thread.sleep(300)
                val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
                x.sendResponseHeaders(200, png.size.toLong())
                x.responseBody.use { it.write(png) }
                served.incrementAndGet()
            }
            start()
        }
        val view = WebTextImageView(Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup().get())
        var loads = 0
        view.setOnLoadFinished { loads++ }
        val base = "http://127.0.0.1:${server.address.port}/"
        view.setImageURL(base + "10")
        // The test expects true to make the drawable circular.
        view.setImageURL(base + "20", true)
        var settled = 0
        // Polls about every 20 ms for up to roughly 10 s, idling the main looper each time. Once
        // both answers are served, it allows 10 more rounds so late results reach the view.
        for (i in 0..500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            if (served.get() == 2 && ++settled == 10) break
        }
        server.stop(0)
        val drawable = view.compoundDrawables[0] as RoundedBitmapDrawable
        // One load, 20 px wide: the 10 px image that arrives last is neither applied nor counted.
        assertEquals("1 20 true", "$loads ${drawable.bounds.width()} ${drawable.isCircular}")
    }
}
