package com.zenmebex.android.data.configuration

import com.google.gson.JsonObject
import java.net.URI

/**
 * Server addresses that belong to the app rather than to a gathering.
 */
class AppConfiguration(private val json: JsonObject, private val baseUri: () -> URI) {
    val notificationRegistrationUri: URI
        get() = baseUri().resolve(json.get("notification_registration_path").asString)

    val authenticationUri: URI
        get() = baseUri().resolve(json.get("authentication_path").asString)
}
