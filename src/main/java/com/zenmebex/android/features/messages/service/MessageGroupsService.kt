/*
 * Talks to the server's message_groups resource through the gathering's endpoint. getMessageGroups
 * fetches the list and postMessage sends a message, both on the IO dispatcher. Outcomes come back
 * as sealed results rather than exceptions, and an IOException becomes an error value. A Success
 * carries the still-open OkHttp Response, which the caller must read and close, while failed
 * responses are closed here.
 */
package com.zenmebex.android.features.messages.service

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenmebex.android.api.JsonRequestBody
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.features.messages.model.MessageGroup
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * The gathering's message groups on the server (resource "message_groups").
 */
class MessageGroupsService(private val gathering: Gathering) {
    sealed class MessageGroupsResponse {
        class Success(val response: Response) : MessageGroupsResponse()
        object Error : MessageGroupsResponse()
    }

    sealed class PostMessageResponse {
        /**
         * The response carries the message group JSON.
         */
        class Success(val response: Response) : PostMessageResponse()

        open class Error(val errorType: ErrorType) : PostMessageResponse() {
            class BodyTooLong : Error(ErrorType.TOO_LONG)
            class Network : Error(ErrorType.NETWORK)
        }
    }

    enum class ErrorType { TOO_LONG, NETWORK, UNKNOWN }

    suspend fun getMessageGroups(): MessageGroupsResponse = withContext(Dispatchers.IO) {
        try {
            val response = gathering.endpoint.get(gathering.configuration.getResourceUri("message_groups"))
            // The Error object carries no response, so a failed response is closed before
            // returning.
            if (response.isSuccessful) MessageGroupsResponse.Success(response) else MessageGroupsResponse.Error.also { response.close() }
        } catch (e: IOException) {
            MessageGroupsResponse.Error
        }
    }

    /**
     * Posts to the group with the given id, or to the group of exactly the given participants,
     * which the server creates when there is none.
     */
    suspend fun postMessage(identifier: MessageGroup.Identifier, body: String): PostMessageResponse = withContext(Dispatchers.IO) {
        val json = JsonObject()
        // Example: id 5 posts to the message_groups URI for 5 followed by /messages, while a
        // participant list posts to the collection.
        val uri = when (identifier) {
            is MessageGroup.Identifier.Id ->
                URI.create("${gathering.configuration.getResourceUri("message_groups", identifier.id.toLong())}/messages")
            is MessageGroup.Identifier.ParticipantIds -> {
                // Only the new-group request names participant_ids; the body is added in both
                // cases.
                json.add("participant_ids", Gson().toJsonTree(identifier.typeIds))
                gathering.configuration.getResourceUri("message_groups")
            }
        }
        json.addProperty("body", body)
        try {
            val response = gathering.endpoint.post(uri, JsonRequestBody.create(json.toString()))
            when {
                response.isSuccessful -> PostMessageResponse.Success(response)
                // Checked only when the response was not successful. use closes that response
                // whatever the outcome. A 422 whose JSON error is too_long becomes BodyTooLong,
                // and anything else becomes UNKNOWN.
                response.use { it.code == 422 && errorCode(it) == "too_long" } -> PostMessageResponse.Error.BodyTooLong()
                else -> PostMessageResponse.Error(ErrorType.UNKNOWN)
            }
        } catch (e: IOException) {
            PostMessageResponse.Error.Network()
        }
    }

    /**
     * Any failure to read the body, parse it as an object or take error as a string gives null;
     * e.g. {"error":"too_long"} gives too_long.
     */
    private fun errorCode(response: Response): String? = runCatching {
        JsonParser.parseString(response.body!!.string()).asJsonObject.get("error").asString
    }.getOrNull()
}
