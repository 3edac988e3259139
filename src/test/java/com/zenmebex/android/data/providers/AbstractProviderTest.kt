/*
 * Exercises shared provider behaviour. Rows are kept per gathering id in the URI. Tracks reject a
 * duplicate _id while social objects replace it. Link tables notify the linked entities' URIs. A
 * delete leaves a row that carries dirty_at.
 */
package com.zenmebex.android.data.providers

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AbstractProviderTest {
    private val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver

    /**
     * Reads one column of every row, sorted by that column.
     */
    private fun column(uri: Uri, column: String) =
        resolver.query(uri, arrayOf(column), null, null, column)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun storesPerGatheringAndNotifiesRelatedUris() {
        val tracks = TrackProvider.getContentUri(1)
        resolver.insert(tracks, contentValuesOf("_id" to 5, "name" to "A"))
        // Tracks reject a second row with _id 5, so insert returns null and the name stays "A"
        // until the update.
        assertNull(resolver.insert(tracks, contentValuesOf("_id" to 5, "name" to "B")))
        val socialObjects = SocialObjectProvider.getContentUri(1)
        resolver.insert(socialObjects, contentValuesOf("_id" to 5, "kind" to "a"))
        resolver.insert(socialObjects, contentValuesOf("_id" to 5, "kind" to "b"))
        // Social objects take the other path: the second insert replaces the first, leaving one
        // row of kind "b".
        assertEquals(listOf("b"), column(socialObjects, "kind"))
        assertEquals(1, resolver.update(ContentUris.withAppendedId(tracks, 5), contentValuesOf("name" to "C"), null, null))
        assertEquals(listOf("C"), column(tracks, "name"))
        assertEquals(emptyList<String>(), column(TrackProvider.getContentUri(2), "name"))

        resolver.insert(EventTrackProvider.getContentUri(1), contentValuesOf("event_id" to 1, "track_id" to 5))
        resolver.insert(VideoTermProvider.getContentUri(1), contentValuesOf("video_id" to 1, "term_id" to 2))
        // The event-track link notifies the event URI and the video-term link notifies the video
        // URI, alongside the track URI from the earlier writes.
        assertTrue(shadowOf(resolver).notifiedUris.map { it.uri }
            .containsAll(listOf(tracks, EventProvider.getContentUri(1), VideoProvider.getContentUri(1))))

        val likes = LikeProvider.getContentUri(1)
        resolver.insert(likes, contentValuesOf("_id" to 1, "entity_id" to 9))
        resolver.insert(likes, contentValuesOf("_id" to 2, "entity_id" to 9, "dirty_at" to "2026-12-01T10:00:00Z"))
        // Both likes match entity 9, but only the one without dirty_at is removed, so the count is
        // 1 and like 2 remains.
        assertEquals(1, resolver.delete(likes, "entity_id = ?", arrayOf("9")))
        assertEquals(listOf("2"), column(likes, "_id"))
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(tracks, 5), null, null))
        assertEquals(emptyList<String>(), column(tracks, "name"))
    }
}
