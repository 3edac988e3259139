package com.zenmebex.android.data.providers

import android.content.ContentUris
import android.content.UriMatcher
import android.net.Uri
import android.provider.BaseColumns

import com.zenmebex.android.data.QueryExecution

class MessageGroupProvider : AbstractProvider() {

    // Joins each group's most recent message as a JSON object plus its sent time.
    private fun lastMessageQuery(queryExecution: QueryExecution) {
        val query = """(
            SELECT
              m2.message_group_id,
              json_object('id', m2._id, 'body', m2.body, 'sentAt', m2.sort_sent_at, 'authorId', m2.author_id, 'authorKind', m2.author_kind, 'contentType', m2.content_type) AS last_message,
              m2.sort_sent_at AS last_message_sent_at
            FROM messages m2
            WHERE
              m2.sort_sent_at=(
                SELECT MAX(m3.sort_sent_at)
                FROM messages m3
                WHERE m3.message_group_id = m2.message_group_id
              )
        ) lm"""
        // Unqualified column names here resolve against message_groups, the primary table added in
        // prepareQuery.
        val criteria = "lm.message_group_id = ${Columns._ID}"
        queryExecution.appendLeftOuterJoin(query, criteria)
    }

    // Joins messages from other users and their read states to count unread messages per group.
    private fun messagesQuery(queryExecution: QueryExecution) {
        // Each non-own message joins its read states; COUNT(messages._id) minus
        // COUNT(ms.message_id) gives the unread count, e.g. 5 messages with 2 read rows gives 3.
        queryExecution.appendLeftOuterJoin("messages", "messages.message_group_id = ${Columns._ID} AND messages.author_is_current_user = 0")
        queryExecution.appendLeftOuterJoin("message_states ms", "ms.message_id = messages._id AND ms.read_at IS NOT NULL")
        // Grouping also by lm.last_message needs the lm join, which only LAST_MESSAGE brings.
        queryExecution.setGroupBy(if (queryExecution.isProjecting(Columns.LAST_MESSAGE)) "${Columns._ID}, lm.last_message" else Columns._ID)
    }

    override fun prepareQuery(queryExecution: QueryExecution) {
        // The primary table must come first so the joins that follow attach to it.
        queryExecution.appendFrom(getPrimaryTableName())

        if (queryExecution.isProjecting(Columns.LAST_MESSAGE)) {
            lastMessageQuery(queryExecution)
        }

        if (queryExecution.isProjecting(Columns.UNREAD_MESSAGES_COUNT)) {
            messagesQuery(queryExecution)
        }
    }

    override fun getUriMatcher(): UriMatcher = URI_MATCHER

    override fun getPrimaryTableName(): String = "message_groups"

    override fun insertOrReplace(): Boolean = true

    interface Columns : BaseColumns {
        companion object {
            const val _ID = "message_groups._id"
            const val NAME = "message_groups.name"
            const val CAN_SEND = "message_groups.can_send"
            /**
             * Projecting this or LAST_MESSAGE_SENT_AT only works when LAST_MESSAGE is projected,
             * since only that triggers the lm join.
             */
            const val LAST_MESSAGE = "lm.last_message AS last_message"
            const val LAST_MESSAGE_SENT_AT = "lm.last_message_sent_at AS last_message_sent_at"
            const val UNREAD_MESSAGES_COUNT = "COUNT(messages._id) - COUNT(ms.message_id) AS unread_messages_count"
        }
    }

    companion object {
        var AUTHORITY: String = "com.ced.tp.events.MessageGroupProvider"
        @JvmStatic
        var URI_MATCHER: UriMatcher

        init {
            URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups", 1)
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups/#", 2)
        }

        @JvmStatic
        fun getContentUri(gatheringId: Long): Uri = Uri.parse("content://$AUTHORITY/gatherings/$gatheringId/message_groups")
        @JvmStatic
        fun getContentUri(gatheringId: Long, messageGroupId: Long): Uri = ContentUris.withAppendedId(getContentUri(gatheringId), messageGroupId)
    }
}
