/*
 * Loads the participants of one message group from a content provider on the IO dispatcher and
 * turns each row into a MessageParticipant, in the provider's position order. If the query returns
 * a null cursor, the result is an empty list.
 */
package com.zenmebex.android.features.messages.repo

import com.zenmebex.android.data.providers.MessageGroupParticipantProvider
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.util.CursorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageGroupParticipantsRepository.all(messageGroupId: String): List<MessageParticipant> = withContext(Dispatchers.IO) {
  val result = mutableListOf<MessageParticipant>()

  // The URI is scoped to the repository's gathering, while the selection narrows the rows to the
  // requested group. The use block closes the cursor once all rows are read.
  contentResolver.query(MessageGroupParticipantProvider.getContentUri(gathering.id),
      arrayOf(
          "message_group_id",
          "participant_id",
          "participant_kind",
          "name",
          "photo_url",
          "is_current_user"),
      "message_group_id = ?",
      arrayOf(messageGroupId),
      "position")?.use { cursor ->
    CursorHelper(cursor).apply {
      while (cursor.moveToNext()) {
        // A participant's id combines its kind and its numeric id
        val id = "${getString("participant_kind")}-${getLong("participant_id")}"
        result += MessageParticipant(id, getString("name"), getString("photo_url"), getBoolean("is_current_user"))
      }
    }
  }

  result
}
