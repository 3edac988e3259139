package com.zenmebex.android.features.messages.service

import com.google.gson.stream.JsonReader
import com.zenmebex.android.data.configuration.Gathering
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in user's message states on the server (resource "message_states").
 */
class MessageStatesService(private val gathering: Gathering) {
    sealed class MessageStatesResponse {
        class Success(val messageStatesReader: JsonReader) : MessageStatesResponse()
        object Error : MessageStatesResponse()
    }

    suspend fun getMessageStates(): MessageStatesResponse = withContext(Dispatchers.IO) {
        try {
            val response = gathering.endpoint.get(gathering.configuration.getResourceUri("message_states"))
            if (response.isSuccessful) MessageStatesResponse.Success(JsonReader(response.body!!.charStream()))
            else MessageStatesResponse.Error.also { response.close() }
        } catch (e: IOException) {
            MessageStatesResponse.Error
        }
    }
}
