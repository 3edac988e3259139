package com.zenmebex.android.features.core.ui.components

import androidx.compose.ui.graphics.Color
import com.zenmebex.android.data.configuration.AppDesign

/**
 * A colour derived from the design, possibly from other design colours (resolved through getColor).
 */
fun interface DesignColor {
    /**
     * getColor resolves another design colour against the same design.
     */
    fun getColor(design: AppDesign, getColor: (DesignColor) -> Color): Color
}
