/*
 * Models one message and derives display values from it: its content type, whether the current
 * user wrote it, a group identifier built from messageGroupId, and a single-line preview that
 * strips HTML markup before truncating.
 */
package com.zenmebex.android.features.messages.model

import androidx.core.text.HtmlCompat
import java.time.Instant

data class Message(
    val id: String,
    val body: String,
    val author: MessageParticipant,
    val createdAt: Instant,
    val contentType: String = "text/plain",
    val viewed: Boolean = false,
    val messageGroupId: String = "",
) {
    enum class ContentType(val value: String) {
        TEXT("text/plain"),
        HTML("text/html"),
    }

    val groupIdentifier: MessageGroup.Identifier
        get() = MessageGroup.Identifier.Id(messageGroupId)

    /**
     * Any contentType string that matches no entry, such as "text/markdown", is treated as plain
     * text.
     */
    val type: ContentType
        get() = ContentType.entries.firstOrNull { it.value == contentType } ?: ContentType.TEXT

    val isAuthor: Boolean
        get() = author.isCurrentUser

    val summary: String
        get() {
            val text = when (type) {
                ContentType.TEXT -> body
                ContentType.HTML -> {
                    val spanned = HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    spanned.toString()
                }
            }

            // Line breaks become spaces so the preview stays on one line. A 50-character result
            // keeps its first 40 characters plus "...", giving 43, while exactly 40 characters is
            // returned unchanged.
            val normalized = text.lines().joinToString(separator = " ")
            val max = 40
            val suffix = "..."
            return if (normalized.length > max) {
                normalized.substring(0, max) + suffix
            } else {
                normalized
            }
        }
}
