/*
 * Reads a gathering's message groups through a ContentResolver and builds each one with its
 * participants, decoded last message, unread count and send flag. all() first loads every
 * participant of the gathering in a single query. It then queries the groups, newest last message
 * first, and attaches each group's participant list by its string id. Both find overloads go
 * through all(): one narrows the query by group id, the other filters the full list in memory. The
 * onUpdate pair registers content observers and returns a closure that undoes the registration.
 */
package com.zenmebex.android.features.messages.repo

import android.content.ContentResolver
import android.net.Uri
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.MessageGroupParticipantProvider
import com.zenmebex.android.data.providers.MessageGroupProvider
import com.zenmebex.android.features.core.repo.ResourceRepository
import com.zenmebex.android.features.messages.model.Message
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.util.CursorHelper
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Every URI built here is scoped by gathering.id, so one instance only ever sees that gathering's
 * groups and participants.
 */
class MessageGroupsRepository(
    override val gathering: Gathering,
    override val contentResolver: ContentResolver
) : ResourceRepository<MessageGroup>() {
    /**
     * With the default Json configuration, an unknown key in the last_message payload makes
     * decoding throw, and so does a missing key, even for the nullable fields; either failure ends
     * the whole all() call.
     */
    val json = Json

    /**
     * The columns name the tables lm, messages and ms, so they only resolve against a query that
     * provides those names. The unread count is total messages minus those with an ms row: 5
     * messages with 3 ms rows give 2.
     */
    internal val projection =
        arrayOf(
            "message_groups._id",
            "message_groups.name",
            "message_groups.can_send",
            "lm.last_message AS last_message",
            "lm.last_message_sent_at AS last_message_sent_at",
            "COUNT(messages._id) - COUNT(ms.message_id) AS unread_messages_count"
        )

    /**
     * Registered with notifyForDescendants = true on the gathering-wide URI, so the callback fires
     * for changes under any group's URI too. The returned closure must be called to stop
     * listening.
     */
    override fun onUpdate(callback: () -> Unit): () -> Unit {
        val observer = contentObserver(callback)
        contentResolver.registerContentObserver(
            MessageGroupProvider.getContentUri(gathering.id),
            true,
            observer
        )

        return {
            observer.onDestroy()
            contentResolver.unregisterContentObserver(observer)
        }
    }

    /**
     * item.id.toLong() runs while the registration call is being built, so a non-numeric id throws
     * after the observer is created but before it is registered.
     */
    override fun onUpdate(
        item: MessageGroup,
        callback: () -> Unit
    ): () -> Unit {
        val observer = contentObserver(callback)
        contentResolver.registerContentObserver(
            MessageGroupProvider.getContentUri(gathering.id, item.id.toLong()),
            true,
            observer
        )

        return {
            observer.onDestroy()
            contentResolver.unregisterContentObserver(observer)
        }
    }

    suspend fun all(
        contentUri: Uri = MessageGroupProvider.getContentUri(gathering.id),
        selection: String? = null,
        selectionArgs: List<String> = listOf()
    ): List<MessageGroup> =
        withContext(Dispatchers.IO) {
            // One participant query serves every row, rather than one query per group. It is not
            // narrowed by selection, so find(id) still reads all participants of the gathering.
            val participants = preloadMessageGroupParticipants()
            val results = mutableListOf<MessageGroup>()
            // A null cursor skips the loop, and the result is an empty list.
            val cursor =
                contentResolver.query(
                    contentUri,
                    projection,
                    selection,
                    selectionArgs.toTypedArray(),
                    "last_message_sent_at DESC"
                )

            cursor?.use {
                while (it.moveToNext()) {
                    val cursorHelper = CursorHelper(it)
                    val messageGroupId = cursorHelper.getString("_id")
                    // A group with no participant rows gets a fresh empty list that is not stored
                    // back in the map.
                    val messageGroupParticipants = participants[messageGroupId] ?: mutableListOf()
                    val lastMessage =
                        cursorHelper
                            .getString("last_message")
                            ?.let { messageData ->
                                val data =
                                    json.decodeFromString<MessageData>(messageData)

                                // The last message is stored as a JSON string. A group with no
                                // messages has a null column, so lastMessage stays null.
                                // Authors no longer in the group get a placeholder participant
                                val participant =
                                    messageGroupParticipants.find { p ->
                                        p.id == "${data.authorKind}-${data.authorId}"
                                    } ?: MessageParticipant(
                                        id = "${data.authorKind}-${data.authorId}",
                                        name = data.authorId.toString(),
                                        avatar = null,
                                        isCurrentUser = false
                                    )

                                // sentAt must parse as an ISO-8601 instant or Instant.parse
                                // throws. A null body becomes "" and a null contentType becomes
                                // "text/plain".
                                Message(
                                    id = data.id.toString(),
                                    body = data.body ?: "",
                                    createdAt = Instant.parse(data.sentAt),
                                    author = participant,
                                    contentType = data.contentType ?: "text/plain"
                                )
                            }

                    // Arguments are positional: id, last message, participants, unread count,
                    // can_send.
                    results.add(
                        MessageGroup(
                            messageGroupId!!,
                            lastMessage,
                            messageGroupParticipants,
                            cursorHelper.getInt("unread_messages_count"),
                            cursorHelper.getBoolean("can_send")
                        )
                    )
                }
            }

            results
        }

    /**
     * Matches on exact membership regardless of order: [A, B] matches a group of [B, A] but not
     * [A, B, C]. When several groups match, the first in all()'s order wins, which is the one with
     * the most recent last message.
     */
    suspend fun find(participantIds: List<String>): MessageGroup? =
        withContext(Dispatchers.IO) {
            all()
                .find { g -> g.participants.map { p -> p.id }.containsAll(participantIds) && g.participants.size == participantIds.size }
        }

    suspend fun find(id: String): MessageGroup? =
        withContext(Dispatchers.IO) {
            // Uses the same URI as all()'s default and adds only the id selection, so the result
            // is null when no group has that id.
            all(
                MessageGroupProvider.getContentUri(gathering.id),
                "message_groups._id = ?",
                listOf(id)
            ).firstOrNull()
        }

    /**
     * Participants are keyed by message_group_id as a string so they match the string _id read in
     * all(). Rows arrive in each group's order (position), and each list keeps that order.
     */
    internal suspend fun preloadMessageGroupParticipants(): HashMap<String, MutableList<MessageParticipant>> =
        withContext(Dispatchers.IO) {
            val results = HashMap<String, MutableList<MessageParticipant>>()
            val projection =
                arrayOf(
                    "message_group_id",
                    "participant_id",
                    "participant_kind",
                    "name",
                    "photo_url",
                    "is_current_user"
                )
            val contentUri = MessageGroupParticipantProvider.getContentUri(gathering.id)
            // No selection, so every participant row of the gathering is read. Sorting by position
            // alone keeps each group's list in that order.
            val cursor = contentResolver.query(contentUri, projection, null, null, "position")

            cursor?.use {
                // The helper wraps the cursor itself, so one instance reads every row as the
                // cursor advances.
                val cursorHelper = CursorHelper(it)

                while (it.moveToNext()) {
                    results
                        .computeIfAbsent(
                            cursorHelper.getString("message_group_id")
                        ) { mutableListOf() }
                        .add(
                            MessageParticipant(
                                id =
                                    "${cursorHelper.getString("participant_kind")}-" +
                                        "${cursorHelper.getLong("participant_id")}",
                                name =
                                    cursorHelper.getString(
                                        "name"
                                    ),
                                avatar =
                                    cursorHelper.getString(
                                        "photo_url"
                                    ),
                                isCurrentUser =
                                    cursorHelper.getBoolean(
                                        "is_current_user"
                                    )
                            )
                        )
                }
            }

            results
        }

    /**
     * Mirrors the keys of the last_message JSON. Property names must match those keys exactly, and
     * sentAt is kept as a string until all() parses it.
     */
    @Serializable
    internal data class MessageData(
        val id: Long,
        val body: String?,
        val sentAt: String,
        val authorId: Long,
        val authorKind: String,
        val contentType: String?
    )
}
