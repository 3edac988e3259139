package com.zenmebex.android.features.messages.repo

import android.content.ContentResolver
import android.database.Cursor
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.AttendeeProvider
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.util.CursorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The gathering's attendees as the participants a message group may have; their ids are
 * "attendee-" and the attendee id.
 */
class MessageParticipantsRepository(val gathering: Gathering, val contentResolver: ContentResolver) {
    /**
     * Column names of the attendees table read below.
     */
    val projection = arrayOf("_id", "name", "photo_url")

    /**
     * Reads and closes the cursor.
     */
    fun messageParticipants(cursor: Cursor): List<MessageParticipant> = cursor.use {
        val helper = CursorHelper(it)
        val result = mutableListOf<MessageParticipant>()
        while (it.moveToNext()) {
            // Each row yields an id like "attendee-12", with photo_url as the avatar.
            // isCurrentUser stays false.
            result += MessageParticipant("attendee-${helper.getLong("_id")}", helper.getString("name"), helper.getString("photo_url"))
        }
        result
    }

    /**
     * The attendees among the given participant ids, e.g. "attendee-12".
     */
    suspend fun all(typeIds: List<String>): List<MessageParticipant> = withContext(Dispatchers.IO) {
        // Ids of other kinds are dropped, and "attendee-12" becomes "12".
        val ids = typeIds.filter { it.startsWith("attendee-") }.map { it.removePrefix("attendee-") }
        contentResolver.query(AttendeeProvider.getContentUri(gathering.id), projection,
            "_id IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray(), null)
            ?.let { messageParticipants(it) } ?: emptyList()
    }
}
