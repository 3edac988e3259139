/*
 * Renders a message participant as a Material 3 list row, with the name as headline, an Avatar
 * built from the name and image URL as leading content, and optional caller-supplied trailing
 * content; the preview shows a participant with a null avatar.
 */
package com.zenmebex.android.features.messages.ui.components

import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.zenmebex.android.features.core.ui.components.Avatar
import com.zenmebex.android.features.messages.model.MessageParticipant

@Composable
@Preview
fun ParticipantListItemPreview() {
    ParticipantListItem(
        participant = MessageParticipant(
            id = "0",
            name = "John Doe",
            avatar = null,
        ),
    )
}

/**
 * A custom list item that shows a messages participants
 */
@Composable
fun ParticipantListItem(
    participant: MessageParticipant,
    modifier: Modifier = Modifier,
    trailingContent: @Composable (() -> Unit)? = null,
) {
    // trailingContent is passed through unchanged, so when it is null the row gets no trailing
    // slot from this function.
    ListItem(
        headlineContent = {
            Text(text = participant.name)
        },
        modifier = modifier,
        leadingContent = {
            Avatar(
                fullName = participant.name,
                imageUrl = participant.avatar,
            )
        },
        trailingContent = trailingContent,
    )
}
