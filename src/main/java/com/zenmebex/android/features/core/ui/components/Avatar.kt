/*
 * Shows a person's avatar: with a URL it loads a remote image clipped to rounded corners, and
 * without one it falls back to InitialsCircle built from the name.
 */
package com.zenmebex.android.features.core.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import coil3.compose.AsyncImage

@Composable
fun Avatar(
    fullName: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp
) {
    if (imageUrl != null) {
        // The corner radius scales with size, so the default 40.dp gives 0.2 × 40 = 8.dp, and the
        // initials painter fills the slot while the image loads.
        AsyncImage(
            model = imageUrl,
            placeholder = initialsCirclePainter(fullName),
            contentDescription = fullName,
            modifier = modifier
                .size(size)
                .clip(RoundedCornerShape(0.2F * size))
        )
    } else {
        InitialsCircle(
            fullName = fullName,
            size = size,
            modifier = modifier,
        )
    }
}
