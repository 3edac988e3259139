/*
 * Json settings for decoding response bodies: unknown keys are ignored and absent nullable fields
 * decode as null.
 */
package com.zenmebex.android.features.messages.viewmodel

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

@OptIn(ExperimentalSerializationApi::class)
val RemoteJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
