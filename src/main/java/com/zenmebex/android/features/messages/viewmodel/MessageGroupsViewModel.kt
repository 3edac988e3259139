/*
 * Keeps an observable list of message groups, loaded from the repo once at construction and again
 * whenever the repo reports a change to messages or to message groups. Each load runs in
 * viewModelScope and overwrites the StateFlow with repo.messageGroups.all(), so the list stays
 * empty until the first load finishes. The functions returned by the two update registrations are
 * kept and run in onCleared.
 */
package com.zenmebex.android.features.messages.viewmodel

import androidx.lifecycle.viewModelScope
import com.zenmebex.android.Application
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.repo.Repo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class MessageGroupsViewModel(application: Application, private val repo: Repo) :
    MessageFeatureViewModel(application, repo) {

    private var loadJob: Job? = null

    private val cleanup: List<() -> Unit> = listOf(
        repo.messages.onUpdate { loadMessageGroups() },
        repo.messageGroups.onUpdate { loadMessageGroups() },
    )

    private val _messageGroups: MutableStateFlow<List<MessageGroup>> =
        MutableStateFlow(emptyList())
    val messageGroups: StateFlow<List<MessageGroup>> = _messageGroups.asStateFlow()

    init {
        loadMessageGroups()
    }

    override fun onCleared() {
        super.onCleared()
        cleanup.forEach { it() }
    }

    private fun loadMessageGroups() {
        viewModelScope.launch {
            // Loads start on the main thread in the order asked; one still running is cancelled,
            // so an earlier load never replaces a later one's list.
            loadJob?.cancel()
            // Records this coroutine's own job so that the next load can cancel it.
            loadJob = coroutineContext.job
            _messageGroups.value = repo.messageGroups.all()
        }
    }
}
