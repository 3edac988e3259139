/*
 * Carries one message's display fields, serializable through kotlinx, with a nullable avatar and
 * flags for sender and viewed state.
 */
package com.zenmebex.android.features.messages.ui.components

import kotlinx.serialization.Serializable

@Serializable
data class MessageData(
    val id: String,
    val body: String,
    val authorName: String,
    val authorAvatar: String?,
    val timestamp: String,
    val isCurrentUser: Boolean,
    val viewed: Boolean,
    val contentType: String,
)
