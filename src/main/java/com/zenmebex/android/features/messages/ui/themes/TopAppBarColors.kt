/*
 * Builds top app bar colors from the current MaterialTheme, so it must be called during
 * composition: the bar's background is the theme's onPrimaryContainer color and its title and
 * navigation icon use primaryContainer.
 */
package com.zenmebex.android.features.messages.ui.themes

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topAppBarColors(): TopAppBarColors {
    return TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.onPrimaryContainer,
        navigationIconContentColor = MaterialTheme.colorScheme.primaryContainer,
        titleContentColor = MaterialTheme.colorScheme.primaryContainer,
    )
}
