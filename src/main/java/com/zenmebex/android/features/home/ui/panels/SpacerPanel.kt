/*
 * Draws an empty, full-width box whose height scales with the panel's height, so the panel only
 * reserves blank vertical space.
 */
package com.zenmebex.android.features.home.ui.panels

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenmebex.android.widget.PhonePanel

/**
 * Each unit of panel height is 32 dp, so a height of 2 gives 64 dp.
 */
fun Modifier.panelHeight(panel: PhonePanel): Modifier = height((32 * panel.height).dp)

@Composable
fun SpacerPanel(panel: PhonePanel) {
    Box(
        modifier = Modifier
            .panelHeight(panel)
            .fillMaxWidth(),
    )
}
