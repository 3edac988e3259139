/*
 * Reads the design's colors object into ARGB values once, when the gathering is built.
 */
package com.zenmebex.android.data.configuration

import android.graphics.Color
import com.google.gson.JsonObject

/**
 * The gathering's design: its colours override the defaults of ColorMap.
 */
class GatheringDesign(json: JsonObject) : AppDesign() {
    override val colors: ColorMap = object : ColorMap() {
        // parseColor throws on a malformed colour string, which makes construction fail.
        private val values = json.getAsJsonObject("colors").entrySet()
            .associate { (name, color) -> name to Color.parseColor(color.asString) }

        // A name the JSON lacks falls back to the ColorMap default.
        override fun getColor(name: String): Int = values[name] ?: super.getColor(name)
    }
}
