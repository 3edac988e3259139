/*
 * Tests VideoPlayerFragment inside a small host activity whose content is a single container view.
 * show inserts a video row into VideoProvider, hands its id to VideoPlayerFragment.setVideoId, and
 * then waits through shown until the fragment makes either its web view or its player visible.
 * When the row has a media_url, the web view loads a signed URL; with only a playlist_url, the
 * media3 player plays it. The second test also follows the player through pause, a change to the
 * row and recreation of the activity.
 */
package com.zenmebex.android.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.contentValuesOf
import androidx.media3.ui.PlayerView
import com.zenmebex.android.Activity
import com.zenmebex.android.R
import com.zenmebex.android.data.providers.VideoProvider
import com.zenmebex.android.util.CryptoUtils
import androidx.media3.exoplayer.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoPlayerFragmentTest {
    class Host : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The fragment's layout is expected inside a view with the id video_player, which this
            // host gives to its only view.
            setContentView(FrameLayout(this).apply { id = R.id.video_player })
        }
    }

    /**
     * Built on first use and taken through create, start and resume by setup. The same controller
     * later drives pause, resume and recreate.
     */
    private val host by lazy { Robolectric.buildActivity(Host::class.java).setup() }
    /**
     * The row's URI, kept so that a test can update the same row later.
     */
    private lateinit var video: Uri

    private fun show(vararg row: Pair<String, String>): View {
        val activity = host.get()
        video = activity.contentResolver.insert(VideoProvider.getContentUri(activity.gdApplication.activeGathering.id), contentValuesOf(*row))!!
        // The fragment is identified by the row id, the last path segment of the inserted URI.
        VideoPlayerFragment.setVideoId(activity, video.lastPathSegment!!.toLong())
        return shown()
    }

    /** Waits until the fragment shows its web view or its player. */
    private fun shown(): View {
        // Pending transactions are run first, so the fragment that setVideoId added is the only
        // one present.
        val fragment = host.get().supportFragmentManager.run { executePendingTransactions(); fragments.single() }
        // Up to 200 rounds of idling the main looper with a 10 ms sleep in between, roughly two
        // seconds in all before giving up.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val view = fragment.requireView()
            // The web view is checked first, so it is returned if both views are visible at once.
            if (view.findViewById<View>(R.id.web_view).visibility == View.VISIBLE) return view.findViewById(R.id.web_view)
            if (view.findViewById<View>(R.id.video_player).visibility == View.VISIBLE) return view.findViewById(R.id.video_player)
            Thread.sleep(10)
        }
        throw AssertionError("nothing shown")
    }

    @Test
    fun mediaUrlPlaysInTheWebViewSigned() {
        // The row also has a playlist_url, yet media_url takes the web view path.
        val web = show("media_url" to "https://media.test/v/1", "media_secret" to "s3cret", "playlist_url" to "https://p.test/1.m3u8") as WebView
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        val timestamp = url.getQueryParameter("timestamp")
        // Without its query, the loaded URL is the media_url itself. The expires parameter is
        // 3600.
        assertEquals("https://media.test/v/1 3600", "${url.buildUpon().clearQuery()} ${url.getQueryParameter("expires")}")
        // The signature is HMAC-SHA256 keyed with media_secret over the method, the media path,
        // the timestamp taken from the same URL and the expiry, followed by two newlines.
        assertEquals(CryptoUtils.hmacSha256("GET /v/1 $timestamp 3600\n\n", "s3cret"), url.getQueryParameter("signature"))
    }

    @Test
    fun playlistUrlPlaysInThePlayer() {
        val player = (show("playlist_url" to "https://p.test/1.mp4") as PlayerView).player!!
        assertEquals("https://p.test/1.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())

        // a pause keeps the player; a changed row gets a new one, and the old one is released
        host.pause().resume()
        assertFalse((player as ExoPlayer).isReleased)
        host.get().contentResolver.update(video, contentValuesOf("playlist_url" to "https://p.test/2.mp4"), null, null)
        // Polls until the shown player is a new instance, which shows that the change to the row
        // was picked up.
        repeat(200) { if ((shown() as PlayerView).player === player) Thread.sleep(10) }
        // The replaced player is released, not left running.
        assertTrue(player.isReleased)
        // a recreated activity shows the video again
        host.recreate()
        // After recreation the new fragment reads the updated row, so it plays the second URL.
        assertEquals("https://p.test/2.mp4", (shown() as PlayerView).player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
