/*
 * Shows one video, picked by id from a content provider row, either as a signed media URL in a web
 * view or as a playlist in an ExoPlayer view. The id travels in the arguments bundle: the
 * constructor writes it, the videoId getter reads it, onAttach starts the loader only when it is
 * present, and onCreateLoader queries that id for the active gathering. onLoadFinished chooses the
 * display path and shows one of the two views while hiding the other. The player is paused in
 * onPause and released in onDestroyView, and setVideoId swaps the fragment into the video_player
 * container.
 */
package com.zenmebex.android.fragments

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.zenmebex.android.Activity
import com.zenmebex.android.Config
import com.zenmebex.android.Fragment
import com.zenmebex.android.R
import com.zenmebex.android.data.providers.VideoProvider
import com.zenmebex.android.databinding.VideoPlayerFragmentBinding
import com.zenmebex.android.util.CryptoUtils
import com.zenmebex.android.util.CursorHelper
import com.zenmebex.android.util.DateFormats
import com.zenmebex.android.util.WebViews
import java.util.Date

class VideoPlayerFragment(
    videoId: Long? = null
) : Fragment(), LoaderManager.LoaderCallbacks<Cursor?> {
    /**
     * Only a non-null id is stored, so a fragment made without one has no VIDEO_ID key, and the
     * getter below returns null rather than getLong's default of 0.
     */
    init {
        videoId?.let { arguments = bundleOf(VIDEO_ID to it) }
    }

    // Read from the arguments, which a fragment that the system recreates gets back.
    private val videoId: Long? get() = arguments?.takeIf { it.containsKey(VIDEO_ID) }?.getLong(VIDEO_ID)
    /**
     * onLoadFinished writes to this binding, so it must run after onCreateView has set it.
     */
    private lateinit var binding: VideoPlayerFragmentBinding
    /**
     * Stays null until a row without a media URL loads.
     */
    private var player: ExoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoPlayerFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no id, no loader starts and neither view is ever filled.
        videoId?.let {
            loaderManagerInstance.initLoader(generateLoaderId(), arguments, this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops on every pause; the player is released when the view goes.
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
    }

    /**
     * Only reached through initLoader in onAttach, which checks videoId first, so the id read
     * below is present here.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
        val projection = arrayOf(
            "playlist_url",
            "media_url",
            "media_uuid",
            "media_secret"
        )

        return CursorLoader(
            requireActivity(),
            VideoProvider.getContentUri(activeGathering.id, videoId!!),
            projection,
            null,
            null,
            null
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
        // A null or empty cursor leaves both views as the layout set them.
        if (cursor != null && cursor.moveToFirst()) {
            val helper = CursorHelper(cursor)

            val mediaUrl = helper.getString("media_url")
            // A media URL takes precedence: when one is present, playlist_url is never read and no
            // player is built.
            mediaUrl?.let {
                val secret = helper.getString("media_secret")

                // Only the host string changes in non-production builds, so the path that gets
                // signed is the same in both cases.
                val url = Uri.parse(if (Config.PRODUCTION) mediaUrl else mediaUrl.replace("touchpoint.test", "touchpoint.10.0.2.2.nip.io"))
                // The same "3600" goes into the signed string and into the expires parameter
                // below, so the two must change together.
                val (datetime, signature) = hmacSignature(url = url, expires = "3600", secret = secret!!)

                binding.webView.visibility = View.VISIBLE
                binding.videoPlayer.visibility = View.GONE

                WebViews.loadUrlFullFeatured(
                    binding.webView,
                    url.buildUpon()
                        .appendQueryParameter("expires", "3600")
                        .appendQueryParameter("timestamp", datetime)
                        .appendQueryParameter("signature", signature)
                        .toString()
                )
                return
            }

            // The player is built even when there is no playlist URL. The view then gets a player
            // with no media item prepared. A player built for an earlier load is released.
            player?.release()
            player = ExoPlayer.Builder(requireActivity()).build()

            val playlistUrl = helper.getString("playlist_url")
            playlistUrl?.let {
                val mediaItem = MediaItem.fromUri(it)
                player?.setMediaItem(mediaItem)
                player?.prepare()
            }

            binding.videoPlayer.player = player
            binding.webView.visibility = View.GONE
            binding.videoPlayer.visibility = View.VISIBLE
        }
    }

    // Signs method, path, timestamp and expiry with the media secret; returns the timestamp and the signature
    private fun hmacSignature(method: String = "GET", url: Uri, expires: String, secret: String): Pair<String, String> {

        // This timestamp is both signed and returned, and the caller sends the same value as the
        // timestamp parameter.
        val timestamp = DateFormats.getServerFormat().format(Date())

        // For example, the path /v/1.mp4 gives "GET /v/1.mp4 <timestamp> 3600" followed by two
        // newlines; a null path is dropped by listOfNotNull, which leaves three fields.
        val stringToSign = listOfNotNull(method, url.path, timestamp, expires).joinToString(" ") + "\n\n"

        val signature = CryptoUtils.hmacSha256(stringToSign, secret)

        return Pair(timestamp, signature)
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {}

    companion object {
        private const val VIDEO_ID = "video_id"

        @JvmStatic
        fun setVideoId(activity: Activity, videoId: Long) {
            val fragmentTag = videoId.toString()
            // The tag is the id, so a repeat call for the video already shown does nothing, while
            // a different id replaces whatever the container holds.
            if (activity.supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.video_player, VideoPlayerFragment(videoId), fragmentTag)
                    .commit()
            }
        }
    }
}
