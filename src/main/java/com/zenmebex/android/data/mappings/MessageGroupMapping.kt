/*
 * Turns message-group JSON records into ContentValues rows and routes each row type to a provider
 * URI scoped to the gathering. A group Record carries its participants and messages. Reading its
 * associatedRecords stamps the group id onto each child and returns the children keyed by class.
 * getContentUri then picks the provider for each class. A participant's messageGroupId must be set
 * this way before its toContentValues runs.
 */
package com.zenmebex.android.data.mappings

import android.content.ContentValues
import android.content.res.Resources
import android.net.Uri
import com.zenmebex.android.data.IMapping
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.providers.MessageGroupParticipantProvider
import com.zenmebex.android.data.providers.MessageGroupProvider
import com.zenmebex.android.data.providers.MessageProvider
import com.google.gson.annotations.SerializedName
import java.util.HashMap
import kotlin.math.abs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class MessageGroupMapping : IMapping {

    override val recordClass: Class<out IJsonRecord>
        get() = Record::class.java

    /**
     * These are the child types a group brings along, matching the keys that
     * Record.associatedRecords returns.
     */
    override fun getAssociatedRecordClasses(): Array<Class<out IJsonRecord>> {
        return arrayOf(MessageGroupParticipant::class.java, MessageMapping.Record::class.java)
    }

    /**
     * Any class other than the two child types, including Record itself, falls through to the
     * message group provider.
     */
    override fun getContentUri(recordClass: Class<out IJsonRecord>, gathering: Gathering): Uri {
        return if (recordClass == MessageGroupParticipant::class.java) {
            MessageGroupParticipantProvider.getContentUri(gathering.id)
        } else if (recordClass == MessageMapping.Record::class.java) {
            MessageProvider.getContentUri(gathering.id)
        } else {
            MessageGroupProvider.getContentUri(gathering.id)
        }
    }

    @Serializable
    data class MessageGroupParticipant(val id: Long,
                               var messageGroupId: Long?,
                               val kind: String?,
                               val name: String,
                               @SerialName("photo_url") @SerializedName("photo_url") val photoUrl: String?,
                               val position: Int?,
                               @SerialName("is_current_user") @SerializedName("is_current_user") val isCurrentUser: Boolean) : IJsonRecord {

        override fun toContentValues(resources: Resources, gathering: Gathering): ContentValues {
            // The capacity of eight matches the eight columns put below.
            val values = ContentValues(8)
            val participantKind = if (kind != null)
                // The kind string is upper-cased to match an enum name, so a value like "attendee"
                // maps to ATTENDEE; a kind that is not one of them is UNDEFINED.
                Kind.entries.find { it.name == kind.uppercase() } ?: Kind.UNDEFINED
            else
                Kind.UNDEFINED
            // For example, kind "speaker" has ordinal 3, so id 42 in group 7 gives "3" +
            // "000000042" + "000000007", which is 3000000042000000007. The largest ordinal, 4,
            // still keeps the 19 digits below the Long maximum. The !! below throws unless
            // messageGroupId was set first.
            val kindOrdinal = participantKind.ordinal
            // Row id combines the kind ordinal, participant id and group id, each id in nine digits
            // so that no two participants of ids below a billion share a row id
            values.put("_id", "$kindOrdinal${"$id".padStart(9, '0')}${"${abs(messageGroupId!!)}".padStart(9, '0')}".toLong())
            values.put("message_group_id", messageGroupId)
            values.put("participant_id", id)
            values.put("participant_kind", kind)
            values.put("name", name)
            values.put("photo_url", photoUrl)
            values.put("position", position)
            values.put("is_current_user", isCurrentUser)
            return values
        }

        enum class Kind {
            UNDEFINED, GATHERING, ATTENDEE, SPEAKER, EXHIBITOR
        }

        /**
         * A participant has no nested records of its own, so it returns null.
         */
        override val associatedRecords: Map<Class<out IJsonRecord>, List<IJsonRecord>>?
            get() = null
    }

    @Serializable
    data class Record(val id: Long,
                 val name: String?,
                 val participants: List<MessageGroupParticipant>,
                 val messages: List<MessageMapping.Record>,
                 @SerialName("can_send") @SerializedName("can_send") val canSend: Boolean) : IJsonRecord {

        override fun toContentValues(resources: Resources, gathering: Gathering): ContentValues {
            val values = ContentValues(2)
            values.put("_id", id)
            values.put("name", name)
            values.put("can_send", canSend)
            return values
        }

        /**
         * Each read of this getter writes this group's id into every participant and message. It
         * then returns them under the same classes listed by getAssociatedRecordClasses.
         */
        override val associatedRecords: Map<Class<out IJsonRecord>, List<IJsonRecord>>
            get() {
                //To associate with MessageGroupParticipants
                for (participant in this.participants) {
                    participant.messageGroupId = this.id
                }
                //To associate with Message
                for (message in this.messages) {
                    message.messageGroupId = this.id
                }

                // A group with no participants or messages still yields both keys, each mapped to
                // an empty list.
                val records: MutableMap<Class<out IJsonRecord>, List<IJsonRecord>> = HashMap()
                records[MessageGroupParticipant::class.java] = this.participants
                records[MessageMapping.Record::class.java] = this.messages
                return records
            }
    }
}
