package com.zenmebex.android.widget

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
import com.zenmebex.android.R
import com.zenmebex.android.activities.FeatureActivity
import com.zenmebex.android.activities.HomeActivity
import com.zenmebex.android.activities.MessagesActivity

/**
 * Fills the sliding menu with the gathering's features; choosing one opens its screen where the
 * app has one.
 */
class SlidingMenuManager(private val activity: FeatureActivity, private val slidingMenu: SlidingMenu) {
    init {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val padding = activity.resources.getDimensionPixelSize(R.dimen.dimen_16dp)
        for (feature in activity.activeGathering.configuration.features.values) {
            list.addView(TextView(activity).apply {
                text = feature.label
                setPadding(padding, padding, padding, padding)
                setCompoundDrawablesWithIntrinsicBounds(feature.getIconDrawableId(activity), 0, 0, 0)
                compoundDrawablePadding = padding
                setOnClickListener {
                    slidingMenu.showContent()
                    SCREENS[feature.type]?.let { activity.startActivity(Intent(activity, it)) }
                }
            })
        }
        slidingMenu.setMenu(list)
    }

    fun show() {
        slidingMenu.showMenu()
    }

    companion object {
        private val SCREENS = mapOf("home" to HomeActivity::class.java, "messages" to MessagesActivity::class.java)
    }
}
