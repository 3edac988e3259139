/*
 * Draws a person's initials as an image: InitialsCircle asks initialsCirclePainter for an
 * InitialsPainter built from the name and two colours, then shows it through Image at a square
 * size.
 */
package com.zenmebex.android.features.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.zenmebex.android.features.core.ui.painters.InitialsPainter

/**
 * The previews pass names of one to four words, some with runs of spaces, so each case can be
 * checked at 100 dp.
 */
@Composable
@Preview
fun InitialsCirclePreview() {
    InitialsCircle(fullName = "John", 100.dp)
}

@Composable
@Preview
fun InitialsCirclePreview2() {
    InitialsCircle(fullName = "John Doe", 100.dp)
}

@Composable
@Preview
fun InitialsCirclePreview3() {
    InitialsCircle(fullName = "John   Woe  Doe", 100.dp)
}

@Composable
@Preview
fun InitialsCirclePreview4() {
    InitialsCircle(fullName = "John   Woe  Doe Yoe", 100.dp)
}

/**
 * The colour defaults read MaterialTheme, so this helper must run inside composition.
 */
@Composable
fun initialsCirclePainter(
    fullName: String,
    backgroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    textColor: Color = MaterialTheme.colorScheme.primary
): InitialsPainter {
    return InitialsPainter(fullName, textColor = textColor, backgroundColor = backgroundColor)
}

@Composable
fun InitialsCircle(
    fullName: String,
    size: Dp,
    backgroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    textColor: Color = MaterialTheme.colorScheme.primary,
    modifier: Modifier =  Modifier
) {
    // The caller's modifier comes first and size is appended after it, and the content description
    // is a fixed word, not the name.
    Image(
        painter = initialsCirclePainter(fullName, backgroundColor, textColor),
        contentDescription = "Initials",
        modifier = modifier.size(size)
    )
}
