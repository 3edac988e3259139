/*
 * Resolves DesignColor values against an AppDesign through a composition local, which must be
 * provided above any caller of designColorFor.
 */
package com.zenmebex.android.features.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import com.zenmebex.android.data.configuration.AppDesign

val LocalDesignColors = compositionLocalOf<DesignColorProvider> {
    // Reading the local with no provider above it throws this error.
    error("DesignColorProvider not set!")
}

@Composable
fun designColorFor(color: DesignColor): Color {
    return LocalDesignColors.current.getColor(color)
}

class DesignColorProvider(private val design: AppDesign) {
    /**
     * Passes its own getColor along, so a color's lookup can resolve through this same provider.
     */
    fun getColor(color: DesignColor): Color = color.getColor(design, ::getColor)
}
