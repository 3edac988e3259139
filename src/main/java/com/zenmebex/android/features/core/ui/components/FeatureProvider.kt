/*
 * Supplies a Feature to a composable subtree, and feature() returns the one set by the nearest
 * enclosing FeatureProvider.
 */
package com.zenmebex.android.features.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import com.zenmebex.android.data.configuration.Feature

var LocalFeature = compositionLocalOf<Feature> {
    // Reading without an enclosing FeatureProvider throws here.
    error("Feature not set!")
}

@Composable
fun feature(): Feature = LocalFeature.current

@Composable
fun FeatureProvider(
    feature: Feature,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalFeature provides feature) {
        content()
    }
}
