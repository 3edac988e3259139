package com.zenmebex.android.features.messages.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * A CSS custom property holding a colour, written as "--name:#RRGGBBAA;".
 */
class CSSColor(private val name: String, private val color: Color) {
    override fun toString(): String = color.toArgb().let { "$name:#%06X%02X;".format(it and 0xFFFFFF, it ushr 24) }
}
