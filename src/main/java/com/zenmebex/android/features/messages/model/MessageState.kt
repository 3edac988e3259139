package com.zenmebex.android.features.messages.model

/**
 * A message's read state, stored in message_states.
 */
class MessageState
