/*
 * Lays out a list row with a leading slot on the left and a column that stacks a headline above
 * supporting content, all aligned to the top. The caller's modifier is applied first, then 10 dp
 * horizontal and 6 dp vertical padding, and the row fills the available width.
 */
package com.zenmebex.android.features.home.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ListItem(
    headlineContent: @Composable () -> Unit,
    modifier: Modifier,
    leadingContent: @Composable () -> Unit,
    supportingContent: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        leadingContent()
        // The leading slot keeps its natural width, and this 8 dp gap separates it from the text
        // column.
        Spacer(Modifier.width(8.dp))
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            headlineContent()
            // This 4 dp gap is still added when supportingContent draws nothing.
            Spacer(Modifier.height(4.dp))
            supportingContent()
        }
    }
}
