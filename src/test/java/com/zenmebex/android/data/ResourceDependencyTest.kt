/*
 * Feeds JSON through the message_groups and message_states resource dependencies and reads back
 * what landed in four providers of the active gathering. Group records carry nested participants
 * and messages, which end up in their own tables. The state loaded afterwards shows up in the
 * message query's read flag.
 */
package com.zenmebex.android.data

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.data.providers.MessageGroupParticipantProvider
import com.zenmebex.android.data.providers.MessageGroupProvider
import com.zenmebex.android.data.providers.MessageProvider
import com.zenmebex.android.data.providers.MessageStateProvider
import com.google.gson.stream.JsonReader
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceDependencyTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val gathering = app.activeGathering

    /**
     * Returns each row as its columns joined by spaces, with "-" for SQL null, ordered by the
     * first requested column.
     */
    private fun rows(uri: Uri, vararg columns: String) = app.contentResolver.query(uri, columns, null, null, columns[0])!!
        .use { c -> List(c.count) { c.moveToNext(); columns.indices.joinToString(" ") { c.getString(it) ?: "-" } } }

    @Test
    fun storesGroupsWithParticipantsAndMessagesAndStates() {
        val groups = gathering.configuration.getResourceDependency("message_groups")!!
        val message = """{"id": 5, "subject": "Hi", "body": "Hello", "content_type": "text/plain",
            "sent_at": "2026-12-01T10:00:00Z", "author_id": 12, "author_kind": "attendee", "author_name": "Ann Lee",
            "author_photo_url": null, "author_is_current_user": false, "panel_displayable": true}"""
        // The same dependency takes a JSON array through loadChunked and a single object through
        // loadObject below.
        groups.loadChunked<Any, Long>(JsonReader(StringReader("""[{"id": 7, "name": "G", "can_send": true,
            "participants": [{"id": 12, "kind": "attendee", "name": "Ann Lee", "photo_url": null, "position": 1,
            "is_current_user": false}], "messages": [$message]}]""")), groups.primaryRecordClass, app.resources, app.contentResolver)
        // An unknown kind (stored as undefined, 0), and two participants whose kind, id and group digits read alike
        groups.loadObject(JsonReader(StringReader("""{"id": 8, "name": null, "can_send": false, "participants": [
            {"id": 1, "kind": "attendee", "name": "Bo", "photo_url": null, "position": 1, "is_current_user": false},
            {"id": 21, "kind": "organizer", "name": "Cy", "photo_url": null, "position": 2, "is_current_user": false}],
            "messages": []}""")), groups.primaryRecordClass, app.resources, app.contentResolver)
        val states = gathering.configuration.getResourceDependency("message_states")!!
        states.loadChunked<Any, Long>(JsonReader(StringReader("""[{"message_id": 5, "read_at": "2026-12-01T11:00:00Z",
            "removed_at": null}]""")), states.primaryRecordClass, app.resources, app.contentResolver)

        // Group 8's null name reads as "-" and its false can_send as 0.
        assertEquals(listOf("7 G 1", "8 - 0"), rows(MessageGroupProvider.getContentUri(gathering.id), "_id", "name", "can_send"))
        // Each expected participant id reads as a kind digit followed by the participant id and
        // the group id, each in a nine-digit field. The kind digit is 2 for the attendee rows and
        // 0 for the unknown kind, whose leading zero drops. So participants 1 and 21 of group 8
        // get distinct ids.
        assertEquals(listOf("21000000008 8 21 organizer", "2000000001000000008 8 1 attendee", "2000000012000000007 7 12 attendee"), rows(MessageGroupParticipantProvider.getContentUri(gathering.id),
            "_id", "message_group_id", "participant_id", "participant_kind"))
        // The message reads as 1 only because of the state row loaded for message 5. sort_sent_at
        // holds the sent time in millisecond form.
        assertEquals(listOf("5 7 Hello 2026-12-01T10:00:00.000Z 1"), rows(MessageProvider.getContentUri(gathering.id),
            "messages._id", "message_group_id", "body", "sort_sent_at", "read_at IS NOT NULL"))
        assertEquals(listOf("5 2026-12-01T11:00:00Z"), rows(MessageStateProvider.getContentUri(gathering.id), "message_id", "read_at"))
    }
}
