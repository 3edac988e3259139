/*
 * Wraps content in a coloured box whose margins and corner rounding come from a PhonePanel's
 * flags. PanelContainer chains panelMargin's padding, a background in panelShape's shape, and a
 * clip to that same shape.
 */
package com.zenmebex.android.features.home.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zenmebex.android.widget.PhonePanel

// A corner is rounded only when one of its adjoining sides has a margin
fun panelShape(panel: PhonePanel): RoundedCornerShape {
    val cornerRadius = 4.dp

    // Example: with only margin_top and margin_left set, topStart, topEnd and bottomStart get 4
    // dp, and bottomEnd stays square.
    return RoundedCornerShape(
        topStart = if (panel.margin_top || panel.margin_left) cornerRadius else 0.dp,
        topEnd = if (panel.margin_top || panel.margin_right) cornerRadius else 0.dp,
        bottomEnd = if (panel.margin_bottom || panel.margin_right) cornerRadius else 0.dp,
        bottomStart = if (panel.margin_bottom || panel.margin_left) cornerRadius else 0.dp
    )
}

fun Modifier.panelMargin(
    panel: PhonePanel
): Modifier {
    // Left and right margins are 6 dp, while top and bottom get 3 dp.
    val nominalMargin = 6.dp
    val shortSideMargin = 3.dp
    return this.padding(
        start = if (panel.margin_left) nominalMargin else 0.dp,
        top = if (panel.margin_top) shortSideMargin else 0.dp,
        end = if (panel.margin_right) nominalMargin else 0.dp,
        bottom = if (panel.margin_bottom) shortSideMargin else 0.dp
    )
}

@Composable
fun PanelContainer(panel: PhonePanel, content: @Composable () -> Unit) {

    // parseColor throws IllegalArgumentException when background_color is not a colour string it
    // recognises.
    val backgroundColor = Color(android.graphics.Color.parseColor(panel.background_color))

    // Padding comes first so the margin stays outside the coloured area, and the clip keeps
    // content inside the rounded corners.
    val modifier = Modifier.panelMargin(panel)
        .background(backgroundColor, panelShape(panel))
        .clip(panelShape(panel))

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}
