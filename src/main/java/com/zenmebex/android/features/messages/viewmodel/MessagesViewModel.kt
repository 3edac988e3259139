/*
 * Serves one message group: it exposes the group and its messages as StateFlows, marks messages
 * read and posts new ones. Both load in viewModelScope at construction, and messages reload on
 * each repo message update and after a message is marked read. Loads and sends go through the
 * current group identifier, which a successful send on a participant-ids identifier replaces with
 * the created group's id.
 */
package com.zenmebex.android.features.messages.viewmodel

import android.content.ContentResolver
import android.content.ContentValues
import com.zenmebex.android.Application
import com.zenmebex.android.data.mappings.MessageGroupMapping
import com.zenmebex.android.data.providers.MessageStateProvider
import com.zenmebex.android.features.messages.model.Message
import com.zenmebex.android.features.messages.model.MessageGroup
import com.zenmebex.android.features.messages.repo.Repo
import com.zenmebex.android.features.messages.service.MessageGroupsService
import com.zenmebex.android.util.Log
import com.zenmebex.android.util.UploadManager
import com.google.gson.stream.JsonReader
import java.time.Instant
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.decodeFromStream

class MessagesViewModel(
    private val application: Application,
    private val repo: Repo,
    messageGroupIdentifier: MessageGroup.Identifier,
) :
    MessageFeatureViewModel(application, repo) {
    private val contentResolver: ContentResolver = application.contentResolver

    /**
     * Placeholder with id "-1" and no participants, shown until loadMessageGroup publishes the
     * real group; it stays if the identifier resolves to no group.
     */
    private val _messageGroup =
        MutableStateFlow(MessageGroup("-1", null, emptyList(), 0, false))
    val messageGroup = _messageGroup.asStateFlow()

    private val _messages: MutableStateFlow<List<Message>> =
        MutableStateFlow(emptyList())
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    /**
     * Held in a StateFlow so sendMessage can swap a participant-ids identifier for the created
     * group's id; every load reads its current value.
     */
    private val _messageGroupIdentifier = MutableStateFlow(messageGroupIdentifier)
    /**
     * Only message updates trigger a reload here; the group itself is loaded once, at
     * construction.
     */
    private val cleanup: List<() -> Unit> = listOf(repo.messages.onUpdate { loadMessages() })

    init {
        loadMessageGroup()
        loadMessages()
    }

    override fun onCleared() {
        super.onCleared()
        cleanup.forEach { it() }
    }

    private fun loadMessageGroup() {
        viewModelScope.launch {
            _messageGroupIdentifier.value.group(repo)?.let { group ->
                group.participants.forEach {
                    // Participants that isAuthor accepts are flagged before the group is
                    // published, so the first emission already carries the flag.
                    if (isAuthor(it)) {
                        it.isCurrentUser = true
                    }
                }
                _messageGroup.value = group
            }
        }
    }

    private fun loadMessages() {
        viewModelScope.launch {
            _messages.value = _messageGroupIdentifier.value.messages(repo)
        }
    }

    fun viewMessage(messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val dateString = Instant.now().toString()
            // The capacity matches the three columns put below, and both timestamps share one
            // ISO-8601 instant string.
            val contentValues = ContentValues(3)
            contentValues.put("read_at", dateString)
            contentValues.put("dirty_at", dateString)
            contentValues.put("message_id", messageId.toLong())

            try {
                // Store the read state locally, then schedule an upload of it
                contentResolver.insert(
                    MessageStateProvider.getContentUri(gathering.id),
                    contentValues
                )

                UploadManager.scheduleUpload(application.applicationContext)

                // Reloads so the list shows the new read state; a failure in the insert or in
                // scheduling is only logged and leaves the list as it was.
                loadMessages()
            } catch (e: Exception) {
                Log.e("Error viewing message:", e.message)
            }
        }
    }

    /**
     * Send a message
     *
     * @param onSendMessageError callback for error sending a message
     * @param onSendMessageSuccess callback for success sending a message
     */
    fun sendMessage(
        message: String,
        onSendMessageError: (MessageGroupsService.PostMessageResponse.Error) -> Unit = {},
        onSendMessageSuccess: () -> Unit = {},
    ) {
        // Runs on the IO dispatcher, so both callbacks are invoked off the main thread and must
        // switch threads themselves before touching the UI.
        viewModelScope.launch(Dispatchers.IO) {
            val response =
                messageGroupsService.postMessage(_messageGroupIdentifier.value, message)
            when (response) {
                is MessageGroupsService.PostMessageResponse.Error -> {
                    onSendMessageError(response)
                }

                is MessageGroupsService.PostMessageResponse.Success -> {
                    // The mark has to survive a full read so the body can be decoded a second time
                    val stream =
                        response.response.body?.byteStream()!!.buffered().apply { mark(Int.MAX_VALUE) }
                    // Without a "message_groups" dependency in the configuration the body is not
                    // stored locally, but the identifier swap and the success callback still run.
                    val messageGroupDependency =
                        gathering.configuration.getResourceDependency("message_groups")
                    if (messageGroupDependency != null) {
                        messageGroupDependency.loadObject(
                            JsonReader(stream.reader()),
                            messageGroupDependency.primaryRecordClass,
                            application.resources,
                            application.contentResolver,
                        )
                    }

                    // If we previously used identifier.participantIds, swap it out for the id of the returned group
                    if (_messageGroupIdentifier.value is MessageGroup.Identifier.ParticipantIds) {
                        val groupRecord = stream.run {
                            // Rewinds to the mark at the start of the body so that the same bytes
                            // are decoded a second time, into a group record.
                            reset()
                            RemoteJson.decodeFromStream<MessageGroupMapping.Record>(this)
                        }
                        // Later sends and loads use the returned group's id; this swap by itself
                        // does not reload the group or the messages already shown.
                        _messageGroupIdentifier.value =
                            MessageGroup.Identifier.Id(groupRecord.id.toString())
                    }
                    stream.close()
                    onSendMessageSuccess()
                }
            }
        }
    }
}
