/*
 * Reads one gathering's messages from a content provider and turns each row into a Message. The
 * projection has SQL pack each row's author fields into one JSON column, and getMessages decodes
 * that column with Gson and fills defaults for missing values. The queries switch to the IO
 * dispatcher, and each closes its cursor once the rows are read. The onUpdate overloads register
 * content observers and return a lambda that tears the observer down, so a caller must keep that
 * lambda and invoke it to stop receiving callbacks.
 */
package com.zenmebex.android.features.messages.repo

import android.content.ContentResolver
import android.database.Cursor
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.MessageProvider
import com.zenmebex.android.features.core.repo.ResourceRepository
import com.zenmebex.android.features.messages.model.Message
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.util.CursorHelper
import com.google.gson.Gson
import java.text.ParseException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessagesRepository(override val gathering: Gathering, override val contentResolver: ContentResolver) : ResourceRepository<Message>() {
    /**
     * The author column is built in SQL as one JSON object so each row can be decoded straight
     * into a MessageParticipant; its id joins author_kind and author_id as a participant's does,
     * e.g. "attendee" and 42 give "attendee-42".
     */
    val projection = arrayOf(
            "messages._id",
            """
        json_object(
          'id', messages.author_kind || '-' || messages.author_id,
          'name', messages.author_name,
          'avatar', messages.author_photo_url,
          'isCurrentUser', CASE WHEN messages.author_is_current_user = 1 THEN 'true' ELSE 'false' END
        ) AS author
      """,
            "messages.body",
            "messages.content_type",
            "messages.sort_sent_at",
            "CASE WHEN message_states.message_id IS NOT NULL THEN 1 END AS viewed",
            "messages.message_group_id"
    )

    /**
     * Passing true for descendants means changes reported on any URI below the gathering's message
     * URI also fire the callback.
     */
    override fun onUpdate(callback: () -> Unit): () -> Unit {
        val contentObserver = contentObserver(callback)

        contentResolver.registerContentObserver(MessageProvider.getContentUri(gathering.id), true, contentObserver)

        return {
            contentObserver.onDestroy()
            contentResolver.unregisterContentObserver(contentObserver)
        }
    }

    /**
     * item.id must parse as a Long, so a non-numeric id throws before anything is registered.
     */
    override fun onUpdate(item: Message, callback: () -> Unit): () -> Unit {
        val contentObserver = contentObserver(callback)

        contentResolver.registerContentObserver(MessageProvider.getContentUri(gathering.id, item.id.toLong()), true, contentObserver)

        return {
            contentObserver.onDestroy()
            contentResolver.unregisterContentObserver(contentObserver)
        }
    }

    suspend fun all(): List<Message> {
        return withContext(Dispatchers.IO) {
            val cursor = contentResolver.query(
                    MessageProvider.getContentUri(gathering.id),
                    projection,
                    null,
                    null,
                    "messages.sort_sent_at ASC"
            )

            // A null cursor from the provider throws here instead of producing an empty list.
            cursor!!

            val messages = cursor.getMessages()

            cursor.close()

            return@withContext messages
        }
    }

    /**
     * The group id is bound as a selection argument rather than spliced into the SQL text.
     */
    suspend fun all(messageGroupId: String): List<Message> {
        return withContext(Dispatchers.IO) {
            val cursor = contentResolver.query(
                    MessageProvider.getContentUri(gathering.id),
                    projection,
                    "messages.message_group_id = ?",
                    arrayOf(messageGroupId),
                    "messages.sort_sent_at ASC"
            )

            cursor!!

            val messages = cursor.getMessages()

            cursor.close()

            return@withContext messages
        }
    }

    /**
     * Returns null when no row matches the id, and the first row if several somehow do.
     */
    suspend fun find(messageId: String): Message? {
        return withContext(Dispatchers.IO) {
            val cursor = contentResolver.query(
                    MessageProvider.getContentUri(gathering.id),
                    projection,
                    "messages._id = ?",
                    arrayOf(messageId),
                    "messages.sort_sent_at ASC"
            )

            cursor!!

            val message = cursor.getMessages().firstOrNull()

            cursor.close()

            return@withContext message
        }
    }

    private fun Cursor.getMessages(): MutableList<Message> {
        val messages = mutableListOf<Message>()
        val helper = CursorHelper(this)

        while (moveToNext()) {
            // A new Gson instance decodes each row's author JSON built by the projection.
            val author = helper.getString("author")?.let { Gson().fromJson(it, MessageParticipant::class.java) }

            // A row whose author column is null or decodes to null throws and stops the whole
            // read.
            author!!

            val contentType = helper.getString("content_type") ?: "text/plain"
            // An unparseable sent time is logged and replaced with the current time, but the list
            // keeps the order SQL gave it.
            val sortSentAt = try {
                helper.getInstant("sort_sent_at")
            } catch (e: ParseException) {
                e.printStackTrace()
                Instant.now()
            }
            val body = helper.getString("body") ?: ""
            val viewed = helper.getBoolean("viewed")
            // The group id is read as a number and turned into text, so a NULL column yields
            // whatever getLong returns for it.
            val messageGroupId = helper.getLong("message_group_id").toString()

            messages.add(Message(helper.getLong("_id").toString(), body, author, sortSentAt, contentType, viewed, messageGroupId))
        }

        return messages
    }
}
