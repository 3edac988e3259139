/*
 * Backs a form for picking message recipients. It loads every participant except the author,
 * filters them by a case-insensitive name search, tracks a selection capped by a recipient limit,
 * and on submit navigates to a message screen keyed by the chosen ids. searchResults combines the
 * Compose search text, read through snapshotFlow, with the loaded list, so it recomputes when
 * either changes. The limit starts at 1 and is replaced inside a coroutine, so addParticipant may
 * refuse a second pick until that coroutine has run.
 */
package com.zenmebex.android.features.messages.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.viewModelScope

import com.zenmebex.android.Application
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.repo.all
import com.zenmebex.android.features.messages.ui.Screen

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ParticipantsFormViewModel(
    application: Application,
    private val repo: Repo,
    private val navigate: (Screen) -> Unit
) : MessageFeatureViewModel(application, repo) {

    private val _participants = MutableStateFlow<List<MessageParticipant>>(emptyList())
    val participants: StateFlow<List<MessageParticipant>> = _participants.asStateFlow()

    private val _selectedParticipants = MutableStateFlow<List<MessageParticipant>>(emptyList())
    val selectedParticipants: StateFlow<List<MessageParticipant>> = _selectedParticipants.asStateFlow()

    val searchQuery: MutableState<String> = mutableStateOf("")

    // Set once the screen has preselected the group's members
    var preselected = false

    // Participants filtered by name against the current search query
    val searchResults: StateFlow<List<MessageParticipant>> =
        combine(snapshotFlow { searchQuery.value }, participants) { query, allParticipants ->
            if (query.isEmpty()) {
                // An empty query returns the full list unfiltered.
                allParticipants
            } else {
                // For example, the query "an" matches both "Dana" and "ANNE" because case is
                // ignored. A query of only spaces is not empty, so it matches only names that
                // contain those spaces.
                allParticipants.filter { it.name.contains(query, ignoreCase = true) }
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Recipient limit state
    private var recipientLimit = mutableIntStateOf(1)

    init {
        loadParticipants()
        setRecipientLimit()
    }

    private fun setRecipientLimit() {
        viewModelScope.launch {
            // Falls back to 1 when either messagesFeature or its limit is null, which keeps the
            // single-recipient cap.
            recipientLimit.intValue = messagesFeature?.recipientLimit ?: 1
        }
    }

    private fun loadParticipants() {
        viewModelScope.launch {
            val allParticipants = repo.messageParticipants.all()
            // The author is left out here so they cannot be picked. submitForm adds them back.
            _participants.value = allParticipants.filter { !isAuthor(it) }
        }
    }

    fun submitForm() {
        viewModelScope.launch {
            // Check if current user is already included
            val currentUserSelected = selectedParticipants.value.any { isAuthor(it) }
            val participantIds = selectedParticipants.value.map { it.id }.toMutableList()
            if (!currentUserSelected) {
                val authorId = authorParticipantId
                if (!authorId.isNullOrBlank()) {
                    // The author id goes first, so picking B and C with author A yields [A, B, C].
                    // A null or blank author id is left out.
                    participantIds.add(0, authorId)
                }
            }
            val identifier = MessageGroup.Identifier.ParticipantIds(participantIds)
            navigate(Screen.Messages(identifier))
        }
    }

    fun addParticipant(participant: MessageParticipant) {
        // A pick is accepted only below the limit and only if it is not already selected, judged
        // by equals. With a limit of 2 and two picks already made, a third call does nothing.
        if (_selectedParticipants.value.size < recipientLimit.intValue) {
            val currentList = _selectedParticipants.value.toMutableList()
            if (!currentList.contains(participant)) {
                currentList.add(participant)
                _selectedParticipants.value = currentList
            }
        }
    }

    fun removeParticipant(participant: MessageParticipant) {
        val currentList = _selectedParticipants.value.toMutableList()
        // Removing a participant who is not selected leaves an equal list, and StateFlow does not
        // re-emit equal values.
        currentList.remove(participant)
        _selectedParticipants.value = currentList
    }

    fun selectParticipants(participants: List<MessageParticipant>) {
        // Replaces the whole selection and skips the limit and duplicate checks that
        // addParticipant applies.
        _selectedParticipants.value = participants
    }

}
