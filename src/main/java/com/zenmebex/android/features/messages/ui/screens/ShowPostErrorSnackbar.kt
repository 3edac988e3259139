/*
 * Picks one of three caller-supplied texts for a failed post, shows it, and only afterwards lets
 * sending resume.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.zenmebex.android.features.messages.service.MessageGroupsService

/**
 * Shows a snackbar for a post-message error and clears the sending state.
 */
suspend fun showPostErrorSnackbar(
    error: MessageGroupsService.PostMessageResponse.Error,
    tooLongMessage: String,
    networkMessage: String,
    unknownMessage: String,
    snackbarHostState: SnackbarHostState,
    sending: MutableState<Boolean>,
) {
    // As an expression this when must cover every ErrorType, so a new type needs its own text
    // here.
    val message = when (error.errorType) {
        MessageGroupsService.ErrorType.TOO_LONG -> tooLongMessage
        MessageGroupsService.ErrorType.NETWORK -> networkMessage
        MessageGroupsService.ErrorType.UNKNOWN -> unknownMessage
    }
    // showSnackbar suspends until the snackbar is dismissed or times out, so sending stays true
    // while it is shown.
    snackbarHostState.showSnackbar(message = message)
    sending.value = false
}
