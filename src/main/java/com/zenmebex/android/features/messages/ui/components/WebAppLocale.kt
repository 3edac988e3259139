/*
 * Carries two strings decoded by kotlinx.serialization, mapping the snake_case JSON keys onto
 * camelCase properties.
 */
package com.zenmebex.android.features.messages.ui.components

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WebAppLocale(
    @SerialName("new_message") val newMessage: String,
    @SerialName("unread_messages") val unreadMessages: String
)
