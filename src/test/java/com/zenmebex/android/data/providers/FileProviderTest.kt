/*
 * Checks FileProvider's image files in the pictures area: it creates a new image URI, moves a
 * cache file there, then moves a file that no longer exists.
 */
package com.zenmebex.android.data.providers

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class FileProviderTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun picturesFilesHaveContentUris() {
        val temp = FileProvider.getUriForImageFile(context)
        // A new URI lies directly under the pictures path, ends in .jpg, and its file already
        // exists.
        assertEquals("content://com.ced.tp.events.fileprovider/pictures .jpg true",
            "${temp.toString().substringBeforeLast('/')} .${temp.toString().substringAfterLast('.')} ${FileProvider.getImageFileForUri(context, temp).exists()}")
        val photo = File(context.cacheDir, "photo.png").apply { writeText("png") }
        val moved = FileProvider.moveFileToPictures(context, Uri.fromFile(photo))
        assertEquals("png false", "${FileProvider.getImageFileForUri(context, moved).readText()} ${photo.exists()}")
        // The first move removed the source, so a second move of the same file throws
        // FileNotFoundException.
        assertThrows(FileNotFoundException::class.java) { FileProvider.moveFileToPictures(context, Uri.fromFile(photo)) }
    }
}
