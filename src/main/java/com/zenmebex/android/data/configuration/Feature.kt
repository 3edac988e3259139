package com.zenmebex.android.data.configuration

import android.content.Context
import com.google.gson.JsonObject

/**
 * A feature of the gathering (messages, polls, ...): its menu label, icon and settings.
 */
open class Feature(val type: String, json: JsonObject) {
    val label: String = json.get("label").asString
    private val icon: String = json.get("icon").asString
    /**
     * A missing settings object reads as empty.
     */
    val settings: JsonObject = json.getAsJsonObject("settings") ?: JsonObject()

    /**
     * Returns 0 when no drawable has the icon's name.
     */
    fun getIconDrawableId(context: Context): Int =
        context.resources.getIdentifier(icon, "drawable", context.packageName)
}
