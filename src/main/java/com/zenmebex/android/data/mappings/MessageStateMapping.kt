package com.zenmebex.android.data.mappings

import android.content.ContentValues
import android.content.res.Resources
import android.net.Uri

import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.MessageStateProvider
import com.google.gson.annotations.SerializedName

class MessageStateMapping : SimpleMapping(Record::class.java) {
    /**
     * Records are stored under the gathering's own message-state URI, so each gathering keeps
     * separate read states.
     */
    override fun getContentUri(recordClass: Class<out IJsonRecord>, gathering: Gathering): Uri = MessageStateProvider.getContentUri(gathering.id)

    data class Record(
            @SerializedName("message_id") var messageId: Long,
            @SerializedName("read_at") val readAt: String?,
            @SerializedName("removed_at") val removedAt: String?
    ) : EntityJsonRecord() {

        // Keys must match the message_states column names, since these values go straight into
        // that table's rows.
        override fun toContentValues(resources: Resources?, gathering: Gathering?): ContentValues {
            // Three columns are always put; a null readAt or removedAt is stored as a null column
            // value, not omitted.
            val result = ContentValues(3)
            result.put("message_id", messageId)
            result.put("read_at", readAt)
            result.put("removed_at", removedAt)
            return result
        }
    }
}
