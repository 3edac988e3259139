/*
 * Loads the participants of the single message group named by the given identifier and exposes
 * them as a state flow. The flow stays empty until the loading coroutine finishes.
 */
package com.zenmebex.android.features.messages.viewmodel

import androidx.lifecycle.viewModelScope

import com.zenmebex.android.Application
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.repo.Repo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ParticipantsViewModel(
    application: Application,
    private val repo: Repo,
    private val messageGroupIdentifier: MessageGroup.Identifier
) : MessageFeatureViewModel(application, repo) {

    private val _participants = MutableStateFlow<List<MessageParticipant>>(emptyList())
    val participants: StateFlow<List<MessageParticipant>> = _participants.asStateFlow()

    init {
        loadParticipants()
    }

    private fun loadParticipants() {
        viewModelScope.launch {
            val allParticipants = messageGroupIdentifier.participants(repo)
            val authorParticipant = allParticipants.firstOrNull { isAuthor(it) }
            // Only the first participant matching isAuthor is flagged. The object is changed in
            // place before the list is published, so observers see the flag already set.
            authorParticipant?.isCurrentUser = true
            _participants.value = allParticipants
        }
    }
}
