/*
 * Shows the members of one message group and offers a button to add more. ParticipantsScreen gets
 * or creates the group's view model and collects its participant list as state. It works out
 * whether adding is allowed and passes plain values to the stateless Participants composable.
 * Participants draws a scaffold with back navigation, an optional add button, a count header and
 * the list. ParticipantsList adds a label to each entry for which isAuthor returns true.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.zenmebex.android.R
import com.zenmebex.android.data.configuration.MessagesFeature
import com.zenmebex.android.features.core.ui.application
import com.zenmebex.android.features.core.ui.gathering
import com.zenmebex.android.features.core.ui.components.feature
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.ui.LocalMessagesNavigation
import com.zenmebex.android.features.messages.ui.Screen
import com.zenmebex.android.features.messages.ui.components.ParticipantListItem
import com.zenmebex.android.features.messages.ui.messagesRepo
import com.zenmebex.android.features.messages.ui.themes.topAppBarColors
import com.zenmebex.android.features.messages.viewmodel.ParticipantsViewModel

/**
 * The view model key includes the group identifier, so each group gets its own
 * ParticipantsViewModel in the store. The initializer runs only when no view model is stored under
 * that key yet. The application and repo are read while the factory is built, in the builder block
 * outside the initializer.
 */
@Composable
fun ParticipantsScreen(
    identifier: MessageGroup.Identifier,
    model: ParticipantsViewModel = viewModel(
        key = "messageGroup-$identifier",
        factory = viewModelFactory {
            val application = application()
            val repo = messagesRepo()
            initializer {
                ParticipantsViewModel(application, repo, identifier)
            }
        }
    ),
    onNavigate: (Screen?) -> Unit = LocalMessagesNavigation.current
) {
    // Each emission from the participants flow triggers a recomposition with the new list.
    val participants by model.participants.collectAsState()
    val currentGathering = gathering()
    // The value is remembered with no keys, so it is computed once while this composable stays in
    // the composition. A later change to the gathering configuration is not picked up. If the
    // messages feature is absent, or its recipientLimit is null, the limit falls back to 1. For
    // example, a recipientLimit of 5 gives 6, so adding is offered while there are at most 5
    // participants. With no feature the value is 2, so adding is offered while there is at most 1
    // participant.
    val maxParticipants = remember {
        with(currentGathering.configuration) {
            (this.features["messages"] as MessagesFeature?)?.recipientLimit ?: 1
        } + 1
    }
    val title = feature().label

    // The add button needs both the group-creation permission and a participant count below
    // maxParticipants. Adding only navigates to the edit screen; the list itself is not changed
    // here.
    Participants(
        title = title,
        participants = participants,
        onAddParticipant = { onNavigate(Screen.EditParticipants(identifier)) },
        isAuthor = model::isAuthor,
        canAddParticipants = model.canCreateMessageGroups() && participants.count() < maxParticipants
    )
}

/**
 * Stateless: everything shown comes from the parameters, which lets the preview render it without
 * a view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Participants(
    title: String,
    participants: List<MessageParticipant>,
    onAddParticipant: () -> Unit = {},
    isAuthor: (MessageParticipant) -> Boolean,
    canAddParticipants: Boolean = true,
    onNavigate: (Screen?) -> Unit = LocalMessagesNavigation.current
) {
    Scaffold(
        modifier = Modifier.navigationBarsPadding(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = title,
                        modifier = Modifier.clickable {
                            // Tapping the title calls the same onNavigate(null) as the back arrow.
                            onNavigate(null)
                        }
                    )
                },
                navigationIcon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.clickable {
                            onNavigate(null)
                        }
                    )
                },
                colors = topAppBarColors()
            )
        },
        floatingActionButton = {
            if (canAddParticipants) {
                AddMessageParticipant(onAddParticipant)
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.colorScheme.surface)
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // participants.size is passed twice: once to pick the plural form and once as the
            // format argument, so zero, one and many each use their own wording.
            Text(
                text = pluralStringResource(
                    id = R.plurals.people_count,
                    count = participants.size,
                    participants.size
                ),
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            ParticipantsList(participants, isAuthor)
        }
    }
}

@Composable
fun AddMessageParticipant(onAddParticipant: () -> Unit) {
    FloatingActionButton(onClick = onAddParticipant) {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Add"
        )
    }
}

@Composable
fun ParticipantsList(
    participants: List<MessageParticipant>,
    isAuthor: (MessageParticipant) -> Boolean
) {
    // Items are given no keys, so entries are identified by their position in the list.
    LazyColumn {
        items(participants) { person ->
            ParticipantListItem(participant = person) {
                // Only entries for which isAuthor returns true get the trailing label. On the real
                // screen that check is model::isAuthor.
                if (isAuthor(person)) {
                    Text(
                        text = stringResource(id = R.string.you),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * With an empty list this shows the zero-count header and, since canAddParticipants defaults to
 * true, the add button.
 */
@Preview
@Composable
fun ParticipantsPreview() {
    PreviewTheme {
        Participants(
            title = "Participants",
            participants = emptyList(),
            isAuthor = { false }
        )
    }
}
