package com.zenmebex.android.features.messages.model

/**
 * A member of a message group, or the author of a message. Gson reads it from the JSON object
 * {id, name, avatar, isCurrentUser}; the id joins kind and id, e.g. "attendee-12".
 */
data class MessageParticipant(
    val id: String,
    val name: String,
    val avatar: String?,
    var isCurrentUser: Boolean = false,
)
