/*
 * Fetches the attendees of the repository's gathering that are flagged to receive messages, on the
 * IO dispatcher, and hands the rows to messageParticipants for conversion.
 */
package com.zenmebex.android.features.messages.repo

import android.database.Cursor
import android.database.MergeCursor
import com.zenmebex.android.data.providers.AttendeeProvider
import com.zenmebex.android.features.messages.model.MessageParticipant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageParticipantsRepository.all(): List<MessageParticipant> = withContext(Dispatchers.IO) {
  val cursor = contentResolver.query(AttendeeProvider.getContentUri(gathering.id),
      projection,
      "receives_messages = 1",
      null,
      null)
  // The query result, which may be null, is wrapped as the only member of a MergeCursor before
  // conversion.
  messageParticipants(MergeCursor(arrayOf<Cursor?>(cursor)))
}
