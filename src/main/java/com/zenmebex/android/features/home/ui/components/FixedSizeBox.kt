/*
 * Draws content over an invisible copy of sizeContent, so the box is never smaller than
 * sizeContent, whatever content shows.
 */
package com.zenmebex.android.features.home.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun FixedSizeBox(
    alignment: Alignment = Alignment.TopEnd,
    sizeContent: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    Row {
        // Weight with fill false lets the box take up to the row's remaining width, but no more
        // than its children need.
        Box(Modifier.weight(1f, false), alignment) {
            // Invisible copy of sizeContent that fixes the box's size
            Box(Modifier.alpha(0f), Alignment.TopStart) { sizeContent() }
            content()
        }
    }
}
