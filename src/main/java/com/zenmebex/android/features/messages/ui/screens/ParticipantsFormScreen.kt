/*
 * Builds the participant picker for a message group from three parts: a stateless form, a preview
 * that drives it from local state, and a screen that connects it to a view model. Data flows one
 * way. The view model's search results, selection and query go into ParticipantsForm. Taps on a
 * row call back to add or remove that participant, typing writes the query back, and the forward
 * button calls submitForm. For an existing group, the screen first selects the group's members
 * other than the current user, once per view model. Each group gets its own view model key, so
 * selections do not leak between groups.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.zenmebex.android.features.core.ui.application
import com.zenmebex.android.features.core.ui.components.feature
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.ui.LocalMessagesNavigation
import com.zenmebex.android.features.messages.ui.Screen
import com.zenmebex.android.features.messages.ui.components.Input
import com.zenmebex.android.features.messages.ui.components.ParticipantListItem
import com.zenmebex.android.features.messages.ui.messagesRepo
import com.zenmebex.android.features.messages.ui.themes.topAppBarColors
import com.zenmebex.android.features.messages.viewmodel.ParticipantsFormViewModel

/**
 * Keeps the selection in remembered state so that tapping rows toggles the check marks without a
 * view model or repository.
 */
@Preview
@Composable
fun ParticipantsFormPreview() {
    val participant = MessageParticipant("0", "Bill Bob", null)
    val participant2 = MessageParticipant("1", "Sally Sue", null)

    // Starts with Bill Bob selected, so the preview shows one checked row and the forward button.
    val selectedParticipants = remember { mutableStateOf(listOf(participant)) }

    PreviewTheme {
        ParticipantsForm(
            title = "Messages",
            participants = listOf(participant, participant2),
            selectedParticipants = selectedParticipants.value,
            onAddParticipant = {
                val participants = selectedParticipants.value.toMutableList()
                if (participants.contains(it)) {
                    participants.remove(it)
                } else {
                    // New picks are appended, so the list keeps the order in which participants
                    // were chosen.
                    participants.add(it)
                }
                selectedParticipants.value = participants
            },
            onRemoveParticipant = { selectedParticipants.value -= it },
        )
    }
}

/**
 * Holds no state of its own: what is listed, checked and typed all comes from the parameters, and
 * every user action leaves through a callback. The caller must feed each change back in, or the
 * form will not change. The onNavigate default is read from LocalMessagesNavigation where this is
 * composed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParticipantsForm(
    title: String,
    participants: List<MessageParticipant>,
    selectedParticipants: List<MessageParticipant> = emptyList(),
    searchQuery: String = "",
    onNavigate: (Screen?) -> Unit = LocalMessagesNavigation.current,
    onAddParticipant: (MessageParticipant) -> Unit = {},
    onRemoveParticipant: (MessageParticipant) -> Unit = {},
    onSubmit: () -> Unit = {},
    onSearchQueryChange: (String) -> Unit = {},
) {
    // navigationBarsPadding keeps the button and the list clear of the system navigation bar.
    Scaffold(
        modifier = Modifier.navigationBarsPadding(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        title,
                        modifier = Modifier.clickable { onNavigate(null) },
                    )
                },
                navigationIcon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier =
                            Modifier.clickable {
                                // This does the same as tapping the title: both pass a null screen
                                // to onNavigate.
                                onNavigate(null)
                            },
                    )
                },
                colors = topAppBarColors(),
            )
        },
        floatingActionButton = {
            if (selectedParticipants.isNotEmpty()) {
                // The button is shown only when at least one participant is selected, so this form
                // cannot call onSubmit with an empty selection.
                FloatingActionButton(onClick = onSubmit) {
                    Row {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = "Save",
                            tint = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                }
            }
        },
    ) { paddingValues ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface)
                    .fillMaxWidth()
                    .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The field shows searchQuery and only reports edits, so the caller must store the new
            // text and pass it back.
            Input(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                leadingIcon = {
                    Icon(
                        Icons.Rounded.Search,
                        "Search",
                    )
                },
            )

            LazyColumn {
                // Rows appear exactly as given in participants; this form does no filtering by the
                // query.
                items(participants) { participant ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        ParticipantListItem(
                            participant = participant,
                            modifier =
                                Modifier
                                    .clickable {
                                        // Selection is tested with contains, that is, with
                                        // MessageParticipant equality. For example, with Bill Bob
                                        // selected, tapping him calls onRemoveParticipant and
                                        // tapping Sally Sue calls onAddParticipant.
                                        if (selectedParticipants.contains(participant)) {
                                            onRemoveParticipant(participant)
                                        } else {
                                            onAddParticipant(participant)
                                        }
                                    },
                        ) {
                            // The trailing check mark follows the same contains test, so it always
                            // matches what the tap handler will do.
                            if (selectedParticipants.contains(participant)) {
                                Icon(
                                    Icons.Rounded.Check,
                                    "Selected",
                                    modifier =
                                        Modifier
                                            .background(
                                                MaterialTheme.colorScheme.primary,
                                                shape = CircleShape,
                                            ),
                                    tint = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Key of the form's view model, one per message group or one shared when there is none.
fun viewModelKey(identifier: MessageGroup.Identifier?): String = identifier?.let { "message-group-form-$it" } ?: "message-group-form-all"

/**
 * A null identifier shares the single "message-group-form-all" view model. Any other identifier
 * gets a model keyed by its string form, so revisiting a group reuses that group's selection.
 */
@Composable
fun ParticipantsFormScreen(
    identifier: MessageGroup.Identifier?,
    repo: Repo = messagesRepo(),
    model: ParticipantsFormViewModel =
        viewModel(
            factory =
                viewModelFactory {
                    // Both values are read during composition, which is allowed here because
                    // viewModelFactory is inline. The initializer below runs later, and only when
                    // no view model exists yet under the key.
                    val application = application()
                    val onNavigate = LocalMessagesNavigation.current
                    initializer {
                        ParticipantsFormViewModel(application, repo, onNavigate)
                    }
                },
            key = viewModelKey(identifier),
        ),
) {
    // Inside apply, preselected and the other bare names refer to members of the model.
    model.apply {
        identifier?.also {
            // Keyed on the identifier's string form, so the preselection runs again only when the
            // group changes, not on every recomposition; once done, the view model keeps the
            // user's edits when the screen is composed again.
            LaunchedEffect(identifier.toString()) {
                // Because preselected lives on the keyed view model, relaunching the effect for
                // the same group changes nothing.
                if (preselected) return@LaunchedEffect
                val participants =
                    identifier.participants(repo)
                        .filter { it.isCurrentUser.not() }
                model.selectParticipants(participants)
                // The flag is set only after the selection is applied, so an effect cancelled
                // before that point will try again on its next launch.
                preselected = true
            }
        }

        // Each emission of these flows recomposes the form with the new list or selection.
        val participants by model.searchResults.collectAsState()
        val selectedParticipants by model.selectedParticipants.collectAsState()
        // This is a state object held by the model. Reading its value below subscribes the screen
        // to it, and the search callback writes to it directly.
        val searchQuery = model.searchQuery

        // The title comes from feature().label rather than from the group.
        ParticipantsForm(
            title = feature().label,
            participants = participants,
            selectedParticipants = selectedParticipants,
            searchQuery = searchQuery.value,
            onAddParticipant = model::addParticipant,
            onRemoveParticipant = model::removeParticipant,
            onSubmit = model::submitForm,
            onSearchQueryChange = { searchQuery.value = it },
        )
    }
}
