/*
 * Passes a SlidingMenu and its SlidingMenuManager down the composition tree, and any composable
 * inside content reads them through the two locals.
 */
package com.zenmebex.android.features.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.zenmebex.android.widget.SlidingMenuManager
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu

/**
 * Neither local has a real default, so reading one outside SlidingMenuProvider throws
 * IllegalStateException from error.
 */
val LocalSlidingMenu: ProvidableCompositionLocal<SlidingMenu> = compositionLocalOf {
    error("No SlidingMenu found!")
}

val LocalSlidingMenuManager: ProvidableCompositionLocal<SlidingMenuManager> = compositionLocalOf {
    error("No SlidingMenuManager found!")
}

@Composable
fun SlidingMenuProvider(
    slidingMenu: SlidingMenu,
    slidingMenuManager: SlidingMenuManager,
    content: @Composable () -> Unit
) {
    // Both values are bound for the content subtree only.
    CompositionLocalProvider(
        LocalSlidingMenu provides slidingMenu,
        LocalSlidingMenuManager provides slidingMenuManager,
    ) {
        content()
    }
}
