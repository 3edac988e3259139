/*
 * Builds a Material 3 color scheme from an AppDesign's named colors and wraps composable content
 * in it. Each DesignColor either reads a raw color from the design by key or derives one from
 * other DesignColors through its getColor lambda. GatheringTheme provides a DesignColorProvider
 * for the design through LocalDesignColors, and GatheringThemeSetup then resolves each color with
 * designColorFor inside that provider. Brightness helpers change only CIE LAB lightness.
 */
package com.zenmebex.android.features.core.ui.themes

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import com.zenmebex.android.data.configuration.AppDesign
import com.zenmebex.android.features.core.ui.components.DesignColor
import com.zenmebex.android.features.core.ui.components.DesignColorProvider
import com.zenmebex.android.features.core.ui.components.designColorFor
import com.zenmebex.android.features.core.ui.components.LocalDesignColors
import com.zenmebex.android.features.core.ui.gathering
import kotlin.ranges.coerceIn

val primaryTextColor = DesignColor { design, _ ->
    Color(design.colors.getColor("primary_text"))
}

val secondaryTextColor = DesignColor { design, _ ->
    Color(design.colors.getColor("secondary_text"))
}

val toolbarColor = DesignColor { design, _ ->
    Color(design.colors.getColor("toolbar"))
}

val backgroundColor = DesignColor { design, _ ->
    Color(design.colors.getColor("bg"))
}

/**
 * Derived from the secondary text color, not read from the design: black when that color's
 * luminance is at least 0.5, white otherwise.
 */
val onSecondary = DesignColor { _, getColor ->
    blackOrWhite(getColor(secondaryTextColor))
}

/**
 * Light backgrounds (luminance at least 0.5) get a step darker by 0.1 and dark ones lighter by
 * 0.2, matching the default predicate's 0.5 cut; e.g. LAB lightness 95 becomes 85, lightness 10
 * becomes 30.
 */
val surfaceVariant = DesignColor { _, getColor ->
    if (getColor(backgroundColor).luminance() >= 0.5) {
        getColor(backgroundColor).brightnessAdjustedContrast(0.1f, )
    } else {
        getColor(backgroundColor).brightnessAdjustedContrast(0.2f, )
    }
}

/**
 * The amount is a fraction of the 0 to 100 LAB lightness range, so 0.1 shifts it by 10 points; a
 * and b stay unchanged.
 */
fun Color.brighten(amount: Float): Color {
    val lab = DoubleArray(3)
    ColorUtils.colorToLAB(toArgb(), lab)
    // Clamping keeps lightness valid, e.g. 95 plus 10 gives 100, not 105.
    lab[0] = (lab[0] + amount * 100).coerceIn(0.0, 100.0)
    return Color(ColorUtils.LABToColor(lab[0], lab[1], lab[2]))
}

/**
 * Negates the amount, so darken(0.1) lowers lightness by 10.
 */
fun Color.darken(amount: Float) = brighten(-1 * amount)

fun blackOrWhite(color: Color): Color {
    return if (color.luminance() >= 0.5) {
        Color.Black
    } else {
        Color.White
    }
}

/**
 * By default, colors with luminance at least 0.5 are darkened and the rest brightened, moving each
 * away from the middle; a custom predicate can override that choice.
 */
fun Color.brightnessAdjustedContrast(amount: Float, darken: (Color) -> Boolean = { it.luminance() >= 0.5 }): Color =
    if (darken(this)) {
        this.darken(amount)
    } else {
        brighten(amount)
    }

@Composable
fun GatheringThemeSetup(content: @Composable () -> Unit) {
    val background = designColorFor(backgroundColor)
    val toolbar = designColorFor(toolbarColor)
    val primaryText = designColorFor(primaryTextColor)
    val secondaryText = designColorFor(secondaryTextColor)
    val onSecondaryColor = designColorFor(onSecondary)
    val surfaceVariantColor = designColorFor(surfaceVariant)

    // Both branches fill the same roles; roles not passed keep the light or dark factory defaults.
    val colorScheme =  if (background.luminance() < 0.5) {
        darkColorScheme(
            primary = toolbar,
            onPrimary = Color.White,
            primaryContainer = Color.White,
            onPrimaryContainer = toolbar,
            secondary = secondaryText,
            onSecondary = onSecondaryColor,
            background = background,
            surface = background,
            onSurface = primaryText,
            surfaceVariant = surfaceVariantColor,
            onSurfaceVariant = secondaryText,
        )
    } else {
        lightColorScheme(
            primary = toolbar,
            onPrimary = Color.White,
            primaryContainer = Color.White,
            onPrimaryContainer = toolbar,
            secondary = secondaryText,
            onSecondary = onSecondaryColor,
            background = background,
            surface = background,
            onSurface = primaryText,
            surfaceVariant = surfaceVariantColor,
            onSurfaceVariant = secondaryText,
        )
    }

    // Shapes and typography come from the enclosing MaterialTheme, so only colors change.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = MaterialTheme.shapes,
        typography = MaterialTheme.typography,
        content = content
    )
}

@Composable
fun GatheringTheme(design: AppDesign = gathering().design, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalDesignColors provides DesignColorProvider(design)) {
        GatheringThemeSetup { content() }
    }
}
