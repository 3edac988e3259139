// Stand-in for the SlidingMenu library, which no registry serves: a menu panel that slides in over
// the activity's content from the left. Only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class SlidingMenu(activity: Activity) : FrameLayout(activity) {
    private val panel = FrameLayout(activity).apply { setBackgroundColor(Color.WHITE) }

    init {
        setBackgroundColor(0x80000000.toInt())
        visibility = View.GONE
        setOnClickListener { showContent() }
        panel.isClickable = true
        addView(panel, LayoutParams(resources.displayMetrics.widthPixels * 3 / 4, LayoutParams.MATCH_PARENT))
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMenu(menu: View) {
        panel.removeAllViews()
        panel.addView(menu)
    }

    val isMenuShowing: Boolean
        get() = visibility == View.VISIBLE

    fun showMenu() {
        visibility = View.VISIBLE
        bringToFront()
        panel.translationX = -panel.layoutParams.width.toFloat()
        panel.animate().translationX(0f).start()
    }

    fun showContent() {
        // Hides at once with no slide-out, unlike the library, which animates closing.
        visibility = View.GONE
    }
}
