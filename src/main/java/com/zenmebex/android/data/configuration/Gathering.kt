/*
 * Holds the gathering the app shows: its id, name, time zone, configuration and design, all read
 * from the bundled JSON when the object is built. URLs are resolved against the base URI each time
 * they are read. The endpoint carries the current user's token.
 */
package com.zenmebex.android.data.configuration

import com.google.gson.JsonObject
import com.zenmebex.android.Identification
import com.zenmebex.android.api.Endpoint
import java.net.URI
import java.util.TimeZone

/**
 * The gathering the app shows, built from the bundled configuration. Requests go through an
 * endpoint that carries the signed-in user's token.
 */
class Gathering(json: JsonObject, private val baseUri: () -> URI, private val identification: () -> Identification) {
    private val gathering = json.getAsJsonObject("gathering")

    val id: Long = gathering.get("id").asLong
    val name: String = gathering.get("name").asString
    val timeZone: TimeZone = TimeZone.getTimeZone(gathering.get("time_zone").asString)
    val configuration = GatheringConfiguration(this, json, baseUri)
    val design = GatheringDesign(json.getAsJsonObject("design"))

    val pollServiceUrlTemplate: String
        get() = baseUri().resolve(gathering.get("poll_service_url_template").asString).toString()

    /**
     * Built anew on each read, so a sign-in or sign-out takes effect at the next request.
     */
    val endpoint: Endpoint
        get() = identification().let {
            // For example, a stored token type bearer with access token abc gives the header value
            // Bearer abc; without an access token no header is sent.
            Endpoint(if (it.isAuthenticated) "${it.tokenType.replaceFirstChar(Char::titlecaseChar)} ${it.accessToken}" else null)
        }
}
