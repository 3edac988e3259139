/*
 * Returns the screen to idle by writing into state holders the caller owns, so any composable
 * reading them recomposes.
 */
package com.zenmebex.android.features.messages.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenmebex.android.features.messages.model.Message

/**
 * Snap to last message, clear text, clear sending.
 */
fun resetAfterSend(
    messages: State<List<Message>>,
    inputText: MutableState<String>,
    sending: MutableState<Boolean>,
    scrollState: MutableState<Message?>,
) {
    // An empty list leaves the scroll target unchanged.
    messages.value.lastOrNull()?.let { scrollState.value = it }
    inputText.value = ""
    sending.value = false
}
