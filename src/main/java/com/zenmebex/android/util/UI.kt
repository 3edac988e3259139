package com.zenmebex.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.zenmebex.android.data.configuration.ColorMap
import java.io.InputStream

object UI {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))

    @JvmStatic
    fun isLightColor(color: Int): Boolean = isLightColor(color, 0)

    /**
     * Perceived brightness (0-255) at or above the middle, lowered by the tolerance.
     */
    @JvmStatic
    fun isLightColor(color: Int, tolerance: Int): Boolean =
        (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000 >= 128 - tolerance

    /**
     * Moves the colour's lightness by the fraction, darker when darken is set, lighter otherwise.
     */
    @JvmStatic
    fun offsetColor(color: Int, fraction: Float, darken: Boolean): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] = (hsl[2] + if (darken) -fraction else fraction).coerceIn(0f, 1f)
        return ColorUtils.HSLToColor(hsl)
    }

    @JvmStatic
    fun setTextColor(colors: ColorMap, textView: TextView, textColor: ColorMap.TextColor) {
        textView.setTextColor(colors.getColor(textColor))
    }

    @JvmStatic
    fun addHeaderStyle(header: View, colors: ColorMap) {
        header.setBackgroundColor(colors.getColor("header"))
    }

    @JvmStatic
    fun decodeStream(inputStream: InputStream?, options: BitmapFactory.Options?): Bitmap? =
        BitmapFactory.decodeStream(inputStream, null, options)
}
