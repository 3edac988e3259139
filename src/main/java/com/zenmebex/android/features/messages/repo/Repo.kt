/*
 * Builds the four repositories of the messages feature over one gathering and content resolver, so
 * callers reach all of them through a single object.
 */
package com.zenmebex.android.features.messages.repo

import android.content.ContentResolver
import com.zenmebex.android.data.configuration.Gathering

/**
 * The repositories of the messages feature for one gathering.
 */
class Repo(gathering: Gathering, contentResolver: ContentResolver) {
    val messages = MessagesRepository(gathering, contentResolver)
    val messageGroups = MessageGroupsRepository(gathering, contentResolver)
    val messageGroupParticipants = MessageGroupParticipantsRepository(gathering, contentResolver)
    val messageParticipants = MessageParticipantsRepository(gathering, contentResolver)
}
