/*
 * Builds the home screen with one view per configured panel, stacked vertically inside a scroll
 * view on the design's background colour. Compose panels and classic views sit side by side in the
 * same LinearLayout.
 */
package com.zenmebex.android.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.ui.platform.ComposeView
import com.zenmebex.android.features.home.ui.panels.SessionRecommendationsPanel
import com.zenmebex.android.features.home.ui.panels.SpacerPanel
import com.zenmebex.android.widget.PanelImageView
import com.zenmebex.android.widget.PanelMessageView

/**
 * The launcher: the gathering's home panels in their configured order.
 */
class HomeActivity : FeatureActivity("home", true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val panels = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val colors = gatheringDesign.colors
        for (panel in gatheringConfiguration.panels) {
            // Panel types with no view here are skipped by continue, so an unknown type leaves no
            // gap; for example, panels of type image, video and message give two views.
            val view: View = when (panel.type) {
                "session_recommendations" -> ComposeView(this).apply { setContent { SessionRecommendationsPanel(panel) } }
                "spacer" -> ComposeView(this).apply { setContent { SpacerPanel(panel) } }
                "image" -> PanelImageView(this, panel, panels, colors)
                "message" -> PanelMessageView(this, panel, panels, colors)
                else -> continue
            }
            panels.addView(view)
        }
        // The scroll view wraps the vertical list so panels taller than the screen can be
        // scrolled.
        setContentView(ScrollView(this).apply {
            setBackgroundColor(colors.getColor("bg"))
            addView(panels)
        })
    }
}
