/*
 * Maps a message from server JSON to a messages row. Record carries both kotlinx.serialization and
 * Gson names, so either library reads the same snake_case keys. toContentValues then copies each
 * field into the column of the same name and adds a sort key derived from sent_at.
 */
package com.zenmebex.android.data.mappings

import android.content.ContentValues
import android.content.res.Resources
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.util.DateFormats
import com.google.gson.annotations.SerializedName
import java.time.Instant
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class MessageMapping {
    /**
     * A message of a message group, stored in the messages table; the group record sets
     * messageGroupId.
     */
    @Serializable
    data class Record(val id: Long,
                      val subject: String?,
                      val body: String?,
                      @SerialName("content_type") @SerializedName("content_type") val contentType: String?,
                      @SerialName("sent_at") @SerializedName("sent_at") val sentAt: String?,
                      @SerialName("author_id") @SerializedName("author_id") val authorId: Long?,
                      @SerialName("author_kind") @SerializedName("author_kind") val authorKind: String?,
                      @SerialName("author_name") @SerializedName("author_name") val authorName: String?,
                      @SerialName("author_photo_url") @SerializedName("author_photo_url") val authorPhotoUrl: String?,
                      @SerialName("author_is_current_user") @SerializedName("author_is_current_user") val authorIsCurrentUser: Boolean,
                      @SerialName("panel_displayable") @SerializedName("panel_displayable") val panelDisplayable: Boolean,
                      var messageGroupId: Long? = null) : EntityJsonRecord() {

        override fun toContentValues(resources: Resources, gathering: Gathering): ContentValues {
            // Sized for the thirteen columns put below.
            val values = ContentValues(13)
            values.put("_id", id)
            // ContentValues.put with null stores SQL NULL, which is what happens while
            // messageGroupId is unset.
            values.put("message_group_id", messageGroupId)
            values.put("subject", subject)
            values.put("body", body)
            values.put("content_type", contentType)
            // The raw sent_at text is stored unchanged. For sort_sent_at it must be an instant
            // that Instant.parse accepts; otherwise a DateTimeParseException ends the conversion.
            // A null sentAt leaves both columns null.
            values.put("sent_at", sentAt)
            // One fixed-width UTC form, so that sent times sort as text
            values.put("sort_sent_at", sentAt?.let { DateFormats.getServerFormat().format(Date.from(Instant.parse(it))) })
            values.put("author_id", authorId)
            values.put("author_kind", authorKind)
            values.put("author_name", authorName)
            values.put("author_photo_url", authorPhotoUrl)
            // Boolean values are stored by SQLite as 1 or 0.
            values.put("author_is_current_user", authorIsCurrentUser)
            values.put("panel_displayable", panelDisplayable)
            return values
        }
    }
}
