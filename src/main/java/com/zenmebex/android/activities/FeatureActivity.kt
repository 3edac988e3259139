/*
 * Base for the screens of one gathering feature. It reaches the gathering, its configuration, its
 * design and this feature's entry through the Application. onCreate sets either the title and
 * toolbar colour or a window with no title, then creates the sliding menu. The subclasses shown
 * call super.onCreate first and build their content afterwards.
 */
package com.zenmebex.android.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
import com.zenmebex.android.Activity
import com.zenmebex.android.data.configuration.Feature
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.configuration.GatheringConfiguration
import com.zenmebex.android.data.configuration.GatheringDesign
import com.zenmebex.android.widget.SlidingMenuManager

/**
 * An activity of one feature of the active gathering, with the sliding menu of features. With the
 * action bar on, its home button opens the menu.
 */
open class FeatureActivity(private val featureType: String, enableTracking: Boolean) : Activity() {
    /**
     * Read only in onCreate, so a subclass must set it before calling super.onCreate.
     */
    var actionBarEnabled = true
    lateinit var slidingMenu: SlidingMenu
        private set
    lateinit var slidingMenuManager: SlidingMenuManager
        private set

    val activeGathering: Gathering
        get() = gdApplication.activeGathering
    val gatheringConfiguration: GatheringConfiguration
        get() = activeGathering.configuration
    val gatheringDesign: GatheringDesign
        get() = activeGathering.design
    /**
     * getValue throws when the gathering's features lack this type; onCreate reads it whenever the
     * action bar is on.
     */
    val feature: Feature
        get() = gatheringConfiguration.features.getValue(featureType)
    val aboveContentView: View
        get() = findViewById<View>(android.R.id.content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (actionBarEnabled) {
            title = feature.label
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setBackgroundDrawable(ColorDrawable(gatheringDesign.colors.getColor("toolbar")))
        } else {
            // A window feature must be requested before any content is set, which is why this runs
            // before subclasses call setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // slidingMenuManager is lateinit, so using it before this line throws.
        slidingMenu = SlidingMenu(this)
        slidingMenuManager = SlidingMenuManager(this, slidingMenu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button opens the sliding menu instead of navigating up, even though
        // setDisplayHomeAsUpEnabled shows it as an up arrow.
        if (item.itemId == android.R.id.home) {
            slidingMenuManager.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
