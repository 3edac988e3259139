/*
 * Shared base for message-feature view models: it refreshes message groups and message states from
 * their services into local storage, and answers permission and authorship questions from the user
 * profile. reload starts both fetches at once, then streams each successful JSON response in
 * chunks, on the IO dispatcher, into its configured resource dependency. It calls the callback
 * only after both loads finish. Profile-derived fields are read once at construction.
 */
package com.zenmebex.android.features.messages.viewmodel

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zenmebex.android.Application
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.configuration.MessagesFeature
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.model.MessageParticipant
import com.zenmebex.android.features.messages.model.MessageState
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.service.MessageGroupsService
import com.zenmebex.android.features.messages.service.MessageStatesService

import com.google.gson.stream.JsonReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Base VM for holding utilities and values common for fragments in the message feature.
 */
abstract class MessageFeatureViewModel(
  application: Application,
  private val repo: Repo,
  internal val messageGroupsService: MessageGroupsService = MessageGroupsService(application.activeGathering),
  internal val messageStatesService: MessageStatesService = MessageStatesService(application.activeGathering),
  internal val gathering: Gathering = application.activeGathering
) : AndroidViewModel(application) {
  protected val gatherApplication: Application = application
  private val userProfile = application.userProfile()
  /**
   * Yields null when the key is absent, but a non-MessagesFeature value throws ClassCastException.
   */
  val messagesFeature = application.activeGathering.configuration.features["messages"] as MessagesFeature?
  private val privateMessages = userProfile.getAsBoolean("private_messages") ?: false
  /**
   * For example, _id "42" gives "attendee-42". Without an _id this stays null.
   */
  val authorParticipantId = if (userProfile.containsKey("_id")) "attendee-${userProfile.getAsString("_id")}" else null

  fun reload(callback: () -> Unit) {
    viewModelScope.launch {
      // Both requests start before either is awaited, so they run concurrently.
      val messageGroupsResponseDeferred = async {
        messageGroupsService.getMessageGroups()
      }
      val messageStatesResponseDeferred = async {
        messageStatesService.getMessageStates()
      }
      val messageGroupsResponse = messageGroupsResponseDeferred.await()
      // The groups load begins as soon as its response arrives, while the states request may still
      // be pending. An Error response loads nothing, and the callback still runs.
      val syncMessageGroups = async(Dispatchers.IO) {
        return@async when (messageGroupsResponse) {
          is MessageGroupsService.MessageGroupsResponse.Success -> {
            // If no "message_groups" dependency is configured, the response body is not read.
            gathering.configuration.getResourceDependency("message_groups")?.also { messageGroupsDependency ->
              messageGroupsDependency.loadChunked<MessageGroup, Long>(
                messageGroupsResponse.response.body!!.charStream().let { JsonReader(it) },
                messageGroupsDependency.primaryRecordClass,
                gatherApplication.resources,
                gatherApplication.getContentResolver()
              )
            }
          }
          is MessageGroupsService.MessageGroupsResponse.Error -> Unit
        }
      }
      val messageStatesResponse = messageStatesResponseDeferred.await()
      val syncMessageStates = async(Dispatchers.IO) {
        return@async when (messageStatesResponse) {
          is MessageStatesService.MessageStatesResponse.Success -> {
            gathering.configuration.getResourceDependency("message_states")?.also { messageStatesDependency ->
              messageStatesDependency.loadChunked<MessageState, Long>(
                messageStatesResponse.messageStatesReader,
                messageStatesDependency.primaryRecordClass,
                gatherApplication.resources,
                gatherApplication.getContentResolver()
              )
            }
          }
          is MessageStatesService.MessageStatesResponse.Error -> Unit
        }
      }
      // Waiting on both jobs keeps the callback from running before the stored data is complete.
      // If viewModelScope is cancelled, the callback never runs.
      syncMessageGroups.await()
      syncMessageStates.await()
      callback()
    }
  }

  /**
   * Both the profile flag and the feature's attendee-messaging setting must be true. A missing
   * feature gives false.
   */
  fun canCreateMessageGroups(): Boolean {
    return if (privateMessages) {
      messagesFeature?.isAttendeeMessaging == true
    } else {
      false
    }
  }

  /**
   * Either the participant's own flag or a match on the attendee id marks authorship.
   */
  fun isAuthor(participant: MessageParticipant): Boolean {
    return participant.isCurrentUser || participant.id == authorParticipantId
  }
}
