/*
 * Describes a conversation and the two ways to identify one: by stored group id or by the list of
 * participant ids. Each Identifier variant answers the same three suspend queries (group,
 * messages, participants) against a Repo, so callers can load a conversation without knowing which
 * form they hold. The type and toString values give the two strings that fromBundle reads back to
 * rebuild an identifier.
 */
package com.zenmebex.android.features.messages.model

import android.os.Bundle
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.repo.all

data class MessageGroup(
    val id: String,
    val lastMessage: Message?,
    val participants: List<MessageParticipant>,
    val unreadCount: Int = 0,
    val canSend: Boolean = false,
) {
    sealed class Identifier {
        data class Id(val id: String) : Identifier() {
            override fun toString(): String = id

            override suspend fun participants(repo: Repo): List<MessageParticipant> =
                repo.messageGroupParticipants.all(id)

            override suspend fun messages(repo: Repo): List<Message> = repo.messages.all(id)

            override suspend fun group(repo: Repo): MessageGroup? = repo.messageGroups.find(id)
        }

        data class ParticipantIds(val typeIds: List<String>) : Identifier() {
            override fun toString(): String = typeIds.joinToString(",")

            override suspend fun participants(repo: Repo): List<MessageParticipant> =
                repo.messageParticipants.all(typeIds)

            /**
             * Looks up the group by its participants first; if no group is found, there are no
             * messages to load.
             */
            override suspend fun messages(repo: Repo): List<Message> {
                val group = repo.messageGroups.find(typeIds) ?: return emptyList()
                return repo.messages.all(group.id) ?: emptyList()
            }

            /**
             * Never returns null, unlike the Id variant, so a conversation with these participants
             * can be opened and sent to before any group exists.
             */
            override suspend fun group(repo: Repo): MessageGroup {
                val group = repo.messageGroups.find(typeIds)
                return if (group != null) {
                    group
                } else {
                    // No group exists yet for these participants: use an unsaved placeholder
                    val participants = repo.messageParticipants.all(typeIds)
                    MessageGroup(
                        id = "-1",
                        lastMessage = null,
                        participants = participants,
                        unreadCount = 0,
                        canSend = true,
                    )
                }
            }
        }

        /**
         * These strings must match the cases in fromBundle.
         */
        val type: String
            get() = when (this) {
                is Id -> "id"
                is ParticipantIds -> "participant_ids"
            }

        abstract suspend fun group(repo: Repo): MessageGroup?

        abstract suspend fun messages(repo: Repo): List<Message>

        abstract suspend fun participants(repo: Repo): List<MessageParticipant>

        companion object {
            // Expects the "type" and "identifier" strings. For example, type "participant_ids"
            // with "a,b" gives ParticipantIds([a, b]). A missing key or an unknown type throws
            // IllegalArgumentException.
            fun fromBundle(bundle: Bundle): Identifier {
                val type = bundle.getString("type")
                    ?: throw IllegalArgumentException("Missing message group identifier type")
                val identifier = bundle.getString("identifier")
                    ?: throw IllegalArgumentException("Missing message group identifier")
                return when (type) {
                    "id" -> Id(identifier)
                    "participant_ids" -> ParticipantIds(identifier.split(","))
                    else -> throw IllegalArgumentException("Unknown message group identifier type: $type")
                }
            }
        }
    }
}
