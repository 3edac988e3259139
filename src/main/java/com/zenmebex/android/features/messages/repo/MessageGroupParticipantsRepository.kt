package com.zenmebex.android.features.messages.repo

import android.content.ContentResolver
import com.zenmebex.android.data.configuration.Gathering

/**
 * The participants of the gathering's message groups (see allMessageGroupParticipants.kt).
 */
class MessageGroupParticipantsRepository(val gathering: Gathering, val contentResolver: ContentResolver)
