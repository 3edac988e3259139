/*
 * Draws a circular avatar: a circle filled with backgroundColor, sized to the shorter side, with
 * up to two initials of fullName centred on it in textColor; with no intrinsic size it fills
 * whatever bounds it gets.
 */
package com.zenmebex.android.features.core.ui.painters

import android.graphics.Paint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb

class InitialsPainter(
    private val fullName: String,
    val textColor: Color,
    val backgroundColor: Color
) : Painter() {

    // First letter of the first and last word, or the single letter for one word.
    private fun initials(): String {
        val names: List<String> = fullName.split(" ")
        // Repeated, leading or trailing spaces yield empty words, whose null first chars are
        // dropped, so " Ann  Lee " gives [A, L].
        val initials: List<Char> = names.map { it.firstOrNull() }.filterNotNull()
        return if (initials.isEmpty()) {
            ""
        } else if (initials.size == 1) {
            initials.first().toString()
        } else {
            "${initials.first()}${initials.last()}"
        }
    }

    override val intrinsicSize: Size
        get() = Size.Unspecified

    override fun DrawScope.onDraw() {
        val paintText = Paint().apply {
            color = textColor.toArgb()
            // The text is a third of the shorter side, e.g. 96x120 gives 32.
            textSize = size.minDimension / 3f
            isAntiAlias = true
        }

        val textWidth = paintText.measureText(initials())
        // Ascent is negative, so subtracting half this sum puts the glyphs' vertical midpoint at
        // center.y.
        val textHeight = paintText.descent() + paintText.ascent()
        drawCircle(
            color = backgroundColor,
            radius = size.minDimension / 2f
        )
        drawContext.canvas.nativeCanvas.drawText(
            initials(),
            center.x - textWidth / 2.0f,
            center.y - textHeight / 2.0f,
            paintText
        )
    }
}
