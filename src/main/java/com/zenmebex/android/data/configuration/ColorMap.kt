/*
 * Resolves design colour names to ARGB ints from a fixed table of defaults, which subclasses can
 * override name by name.
 */
package com.zenmebex.android.data.configuration

import android.graphics.Color

/**
 * Named design colours; every name the app reads has a default.
 */
open class ColorMap {
    enum class TextColor(val key: String) {
        TERTIARY("tertiary_text"),
        BODY("body_text"),
        ACTION("action_text"),
    }

    /**
     * getValue throws for a name with no default, so an override must handle any extra names
     * itself.
     */
    open fun getColor(name: String): Int = DEFAULTS.getValue(name)

    /**
     * Each enum entry maps to a key of the defaults table; for example, BODY reads body_text.
     */
    fun getColor(textColor: TextColor): Int = getColor(textColor.key)

    companion object {
        private val DEFAULTS = mapOf(
            "toolbar" to Color.parseColor("#1565C0"),
            "bg" to Color.WHITE,
            "header" to Color.parseColor("#ECEFF1"),
            "primary_text" to Color.parseColor("#212121"),
            "secondary_text" to Color.parseColor("#616161"),
            "tertiary_text" to Color.parseColor("#757575"),
            "body_text" to Color.parseColor("#212121"),
            "action_text" to Color.parseColor("#1565C0"),
        )
    }
}
