/*
 * Messaging settings: an optional recipient limit, attendee messaging that is off unless set, and
 * a required body character limit.
 */
package com.zenmebex.android.data.configuration

import com.google.gson.JsonObject

class MessagesFeature(type: String, json: JsonObject) : Feature(type, json) {
    val recipientLimit: Int? = settings.get("recipient_limit")?.asInt
    val isAttendeeMessaging: Boolean = settings.get("attendee_messaging")?.asBoolean ?: false
    /**
     * Required: a missing body_char_limit throws while the features map is being built.
     */
    val bodyCharLimit: Int = settings.get("body_char_limit").asInt
}
