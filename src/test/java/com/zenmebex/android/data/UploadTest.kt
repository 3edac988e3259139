/*
 * Writes rows marked with dirty_at into the message state and check-in providers, schedules the
 * upload work, then checks what StubServer received and which marks remain.
 * useSynchronousWorkManager, applied before each test, runs the work inline. Each test instance
 * starts its own StubServer and stops it afterwards.
 */
package com.zenmebex.android.data

import android.net.Uri
import android.os.Looper
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenmebex.android.Application
import com.zenmebex.android.signIn
import com.zenmebex.android.useSynchronousWorkManager
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.data.providers.MessageStateProvider
import com.zenmebex.android.util.UploadManager
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val states = MessageStateProvider.getContentUri(app.activeGathering.id)
    private val checkIns = CheckInProvider.getContentUri(app.activeGathering.id)
    private val server = StubServer.start()

    @Before
    fun setUp() = useSynchronousWorkManager(app)

    @After
    fun tearDown() = server.stop()

    /**
     * Counts the rows still marked for upload.
     */
    private fun dirty(uri: Uri) = app.contentResolver.query(uri, arrayOf("dirty_at"), "dirty_at IS NOT NULL", null, null)!!.use { it.count }

    /** Schedules an upload and waits until its work has run once. */
    private fun upload(token: String): WorkInfo {
        signIn(app, server, token)
        UploadManager.scheduleUpload(app)
        // The work may wait behind main-looper messages. So the loop idles the looper and polls up
        // to 500 times, twenty milliseconds apart, until the unique "upload" work has finished or
        // made at least one attempt.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("upload").get()
                .find { it.state.isFinished || it.runAttemptCount > 0 }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("upload did not run")
    }

    @Test
    fun uploadsMarkedRowsAndClearsTheirMarks() {
        val at = "2026-12-01T10:00:00.000Z"
        app.contentResolver.insert(states, contentValuesOf("message_id" to 2, "read_at" to at, "dirty_at" to at))
        app.contentResolver.insert(checkIns, contentValuesOf("kind" to "event", "resource_id" to 101, "checked_in_at" to at, "dirty_at" to at))

        // The user signed in with this token is expected as attendee 12 on the uploaded check-in.
        assertEquals(WorkInfo.State.SUCCEEDED, upload("ann-token").state)
        assertEquals(listOf(0, 0), listOf(dirty(states), dirty(checkIns)))
        assertEquals("2 $at", server.messageStateUploads.single().let { "${it["message_id"]} ${it["read_at"].asString}" })
        assertEquals("event 101 12", server.checkIns.single().let { "${it["kind"].asString} ${it["resource_id"]} ${it["attendee_id"]}" })
    }

    @Test
    fun failedUploadKeepsTheMarks() {
        app.contentResolver.insert(states, contentValuesOf("message_id" to 2, "read_at" to "x", "dirty_at" to "x"))

        // With this token the attempt does not succeed: the work is back in the enqueued state and
        // the row keeps its mark.
        assertEquals(WorkInfo.State.ENQUEUED, upload("unknown-token").state)
        assertEquals(1, dirty(states))
    }
}
