/*
 * Wraps content in GatheringTheme with a fixed AppDesign whose colors getter returns one ColorMap
 * subclass that overrides nothing.
 */
package com.zenmebex.android.features.core.ui.themes

import androidx.compose.runtime.Composable
import com.zenmebex.android.data.configuration.AppDesign
import com.zenmebex.android.data.configuration.ColorMap

val appDesign = object : AppDesign() {
    val colorMap: ColorMap = object : ColorMap() {}

    // Returns the same ColorMap instance on each read.
    override val colors: ColorMap
        get() = colorMap
}

@Composable
fun PreviewTheme(content: @Composable () -> Unit) {
    GatheringTheme(appDesign) {
        content()
    }
}
