/*
 * Builds a StaticHeaderListView directly with a header, a row limit of 2, a footer and a
 * three-item adapter. It then checks the list's children, the position a row click reports and
 * what is left once the adapter empties. describe flattens a view to text: the separator line
 * becomes "|", images become "icon", text views give their text, and groups give their children
 * joined by spaces.
 */
package com.zenmebex.android.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zenmebex.android.R
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticHeaderListViewTest {
    private fun describe(view: View): String = when {
        view.id == R.id.separator_line -> "|"
        view is ImageView -> "icon"
        view is TextView -> view.text.toString()
        else -> (0 until (view as ViewGroup).childCount).joinToString(" ") { describe(view.getChildAt(it)) }
    }

    @Test
    fun showsHeaderItemsDividersAndFooter() {
        val activity = Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup().get()
        val list = StaticHeaderListView(activity)
        list.setHeaderAndBorder("Sessions", activity.gdApplication.activeGathering.design.colors, R.drawable.ic_feature_events)
        list.setMaxCountToShow(2)
        list.setFooter(TextView(activity).apply { text = "More" })
        val clicks = mutableListOf<Int>()
        list.setOnItemClickListener { _, _, position, _ -> clicks += position }
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, mutableListOf("a", "b", "c"))
        list.setAdapter(adapter)
        // "c" is beyond the limit of 2; a separator follows each shown row, including the last one
        // before the footer.
        assertEquals(listOf("icon Sessions", "a", "|", "b", "|", "More"), (0 until list.childCount).map { describe(list.getChildAt(it)) })
        // Child 3 is row "b", which is reported as adapter position 1.
        list.getChildAt(3).performClick()
        assertEquals(listOf(1), clicks)
        adapter.clear()
        // describe walks every child whatever its visibility, so an empty adapter leaves only the
        // footer in the list.
        assertEquals("More", describe(list))
    }
}
