/*
 * Drives the read-only and the editable social media descriptors through view creation and binding
 * over a VisitorIdentificationActivity, using the active gathering's design. Values are JSON
 * arrays of entries, each with a label and a value.
 */
package com.zenmebex.android.descriptors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.zenmebex.android.R
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialMediaFieldDescriptorTest {
    private val activity = Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup().get()
    private val design = activity.gdApplication.activeGathering.design

    /**
     * Creates the descriptor's view inside a throwaway FrameLayout, binds the given value to it,
     * and returns the view for inspection.
     */
    private fun FieldDescriptor.show(value: String) =
        (createView(LayoutInflater.from(activity), FrameLayout(activity)) as ViewGroup).also { bindView(activity, design, it, value) }

    @Test
    fun showsARowPerEntryWithAValue() {
        val descriptor = SocialMediaFieldDescriptor("social_media", 0)
        val view = descriptor.show("""[{"label": "Web", "value": "https://ann.dev"}, {"label": "X", "value": null}]""")
        // The entry with a null value gets no row, so only one child remains. Clicking that child
        // opens its value as the started intent's data.
        assertEquals(1, view.childCount)
        view.getChildAt(0).performClick()
        assertEquals("https://ann.dev", shadowOf(activity).nextStartedActivity.dataString)
        // isEmpty is false once any entry has a non-empty value. It is true when the only entry is
        // empty and for null.
        assertEquals(listOf(false, true, true), listOf("""[{"label": "X", "value": ""}, {"label": "W", "value": "w"}]""",
            """[{"label": "X", "value": ""}]""", null).map(descriptor::isEmpty))
    }

    @Test
    fun editsOneLabelledFieldPerEntry() {
        val descriptor = EditSocialMediaFieldDescriptor("social_media", 0)
        val view = descriptor.show("""[{"label": "Web", "value": "https://ann.dev", "type": "web", "placeholder": null},
            {"label": "X", "value": null, "type": "x", "placeholder": "https://x.com/..."}]""")
        assertEquals("Web X", (0..1).joinToString(" ") { view.getChildAt(it).findViewById<TextView>(R.id.label).text })
        val x = view.getChildAt(1).findViewById<EditText>(R.id.value)
        x.setText("https://x.com/ann")
        // The saved state holds the typed text, so clearing the field and restoring brings it
        // back. getFieldValue then serialises every entry, including the null placeholder, with
        // the edited value.
        val state = Bundle().also(descriptor::onSaveInstanceState)
        x.setText("")
        descriptor.onRestoreInstanceState(state)
        assertEquals("""[{"label":"Web","value":"https://ann.dev","type":"web","placeholder":null},""" +
            """{"label":"X","value":"https://x.com/ann","type":"x","placeholder":"https://x.com/..."}]""", descriptor.getFieldValue().toString())
    }
}
