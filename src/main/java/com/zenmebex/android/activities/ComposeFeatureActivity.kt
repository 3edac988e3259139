package com.zenmebex.android.activities

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.zenmebex.android.features.core.ui.components.FeatureProvider
import com.zenmebex.android.features.core.ui.components.SlidingMenuProvider
import com.zenmebex.android.features.core.ui.themes.GatheringTheme

/**
 * An activity either extending this or using setContent extension function
 * allows usage of components from the Feature-(compose) module, and automatically
 * sets the provided theme for the gathering
 */
open class ComposeFeatureActivity(
    featureType: String,
    enableTracking: Boolean
) : FeatureActivity(featureType, enableTracking) {
    /**
     * Compose content supplies its own top bar, so the activity's action bar is turned off for
     * every subclass.
     */
    init {
        actionBarEnabled = false
    }
}

/**
 * Nesting order matters: the sliding menu and feature providers wrap the theme, so themed content
 * can read both.
 */
fun ComposeFeatureActivity.setContent(content: @Composable () -> Unit) {
    val view = ComposeView(this)
    view.setContent {
        SlidingMenuProvider(slidingMenu, slidingMenuManager) {
            FeatureProvider(feature) {
                GatheringTheme {
                    content()
                }
            }
        }
    }

    setContentView(view)

    // remove any extra top and bottom padding applied to content view by insets
    aboveContentView.setOnApplyWindowInsetsListener { view, insets ->
        view.setPadding(view.paddingLeft, 0, view.paddingRight, 0)
        // The insets are returned, not consumed, so child views still receive them.
        insets
    }
}
