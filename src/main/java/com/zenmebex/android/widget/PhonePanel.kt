package com.zenmebex.android.widget

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A home panel as configured in gathering.json (field names as in the JSON).
 */
class PhonePanel {
    @JvmField
    var id: Long = 0
    var type: String = ""
    var label: String = ""
    var background_color: String = "#FFFFFF"
    var primary_text_color: String = "#000000"
    var margin_top: Boolean = false
    var margin_right: Boolean = false
    var margin_bottom: Boolean = false
    var margin_left: Boolean = false
    var height: Int = 0
    var settings: JsonElement = JsonObject()
}
