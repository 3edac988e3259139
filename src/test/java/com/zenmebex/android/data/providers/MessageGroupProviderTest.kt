package com.zenmebex.android.data.providers

import android.content.Context
import android.net.Uri
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.data.providers.MessageGroupProvider.Columns
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageGroupProviderTest {
    private val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver

    @Before
    fun setUp() {
        // Group 1: message 1 at 10h, message 2 at 11h sent by the user. Group 2: messages 5, 3 and
        // 4 at 8h, 9h and 12h.
        for (group in 1..2) resolver.insert(MessageGroupProvider.getContentUri(1), contentValuesOf("_id" to group, "can_send" to 1))
        // id, group, hour sent, own, panel displayable
        for ((id, group, hour, own, panel) in listOf(listOf(1, 1, 10, 0, 1), listOf(2, 1, 11, 1, 0),
                listOf(3, 2, 9, 0, 1), listOf(4, 2, 12, 0, 1), listOf(5, 2, 8, 0, 1))) {
            val at = "2026-12-01T%02d:00:00.000Z".format(hour)
            resolver.insert(MessageProvider.getContentUri(1), contentValuesOf("_id" to id, "message_group_id" to group,
                "sent_at" to at, "sort_sent_at" to at, "author_id" to 3,
                "author_kind" to "attendee", "author_is_current_user" to own, "panel_displayable" to panel))
        }
        // Only message 4 has a state row, which marks it read.
        resolver.insert(MessageStateProvider.getContentUri(1), contentValuesOf("message_id" to 4, "read_at" to "x"))
    }

    @Test
    fun readsGroupsWithLastMessageAndUnreadCountNewestFirst() {
        val rows = resolver.query(MessageGroupProvider.getContentUri(1),
            arrayOf(Columns._ID, Columns.LAST_MESSAGE, Columns.LAST_MESSAGE_SENT_AT, Columns.UNREAD_MESSAGES_COUNT),
            null, null, "last_message_sent_at DESC")!!.use { c ->
            List(c.count) { c.moveToNext(); "${c.getLong(0)} ${JSONObject(c.getString(1)).getLong("id")} ${c.getInt(3)}" }
        }
        // Group 2's newest is message 4 at 12h, with 3 and 5 unread. Group 1's newest is message
        // 2, the user's own, leaving only message 1 unread.
        assertEquals(listOf("2 4 2", "1 2 1"), rows)
        // The same counts come out when sorting by id, not only by last message.
        val unread = resolver.query(MessageGroupProvider.getContentUri(1), arrayOf(Columns._ID, Columns.UNREAD_MESSAGES_COUNT),
            null, null, Columns._ID)!!.use { c -> List(c.count) { c.moveToNext(); c.getLong(0) to c.getInt(1) } }
        assertEquals(listOf(1L to 1, 2L to 2), unread)
    }

    @Test
    fun readsMessagesWithReadStateWithinLimitAndById() {
        // viewed is 1 when a state row exists, otherwise NULL, which getInt reads as 0.
        val projection = arrayOf("_id", "CASE WHEN message_states.message_id IS NOT NULL THEN 1 END AS viewed")
        fun ids(uri: Uri) = resolver.query(uri, projection, "messages.panel_displayable = 1", null, "sent_at DESC")!!
            .use { c -> List(c.count) { c.moveToNext(); c.getLong(0) to c.getInt(1) } }
        // An Int second argument limits the count: the two newest displayable messages, 4 at 12h
        // and 1 at 10h.
        assertEquals(listOf(4L to 1, 1L to 0), ids(MessageProvider.getContentUri(1, 2)))
        // A Long second argument selects that one message by id.
        assertEquals(listOf(3L to 0), ids(MessageProvider.getContentUri(1, 3L)))
    }
}
