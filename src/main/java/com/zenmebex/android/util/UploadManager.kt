package com.zenmebex.android.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenmebex.android.Application
import com.zenmebex.android.api.JsonRequestBody
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.data.providers.MessageStateProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.IOException

/**
 * Uploads the rows marked with dirty_at (message states, check-ins) to their server resources and
 * clears the mark of each row sent, unless it changed meanwhile. A failed upload keeps the marks and
 * is retried.
 */
object UploadManager {
    fun scheduleUpload(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork("upload", ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequest.Builder(UploadWorker::class.java).build())
    }

    class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): Result {
            val gathering = (applicationContext as Application).activeGathering
            val uploaded = upload(gathering, "message_states", MessageStateProvider.getContentUri(gathering.id),
                arrayOf("message_id", "read_at")) and
                upload(gathering, "check_ins", CheckInProvider.getContentUri(gathering.id),
                    arrayOf("id", "kind", "resource_id", "code", "checked_in_at", "checked_out_at"))
            return if (uploaded) Result.success() else Result.retry()
        }

        /**
         * columns[0] is the key of the rows.
         */
        private fun upload(gathering: Gathering, resource: String, contentUri: Uri, columns: Array<String>): Boolean {
            val contentResolver = applicationContext.contentResolver
            val rows = JsonArray()
            val marks = ArrayList<Array<String>>()
            contentResolver.query(contentUri, columns + "dirty_at", "dirty_at IS NOT NULL", null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    rows.add(JsonObject().apply {
                        columns.forEachIndexed { i, column ->
                            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) addProperty(column, cursor.getLong(i))
                            else addProperty(column, cursor.getString(i))
                        }
                    })
                    marks.add(arrayOf(cursor.getString(0), cursor.getString(columns.size)))
                }
            }
            if (rows.isEmpty) return true
            val uri = gathering.configuration.getResourceUri(resource) ?: return true
            try {
                gathering.endpoint.post(uri, JsonRequestBody.create(rows.toString())).use { response ->
                    if (!response.isSuccessful) return false
                }
            } catch (e: IOException) {
                Log.logException(e)
                return false
            }
            val cleared = ContentValues(1).apply { putNull("dirty_at") }
            for (mark in marks) {
                contentResolver.update(contentUri, cleared, "${columns[0]} = ? AND dirty_at = ?", mark)
            }
            return true
        }
    }
}
