/*
 * Opens PhoneDialog over a VisitorIdentificationActivity and checks that each of its three buttons
 * closes it and starts a dial intent, an SMS intent or nothing.
 */
package com.zenmebex.android.activities

import android.view.View
import android.widget.TextView
import com.zenmebex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneDialogTest {
    private val activity = Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup().get()

    /**
     * Shows a fresh dialog for each press on the same activity. Robolectric's nextStartedActivity
     * removes the intent it returns, so each press sees only what its own click started, or null
     * when nothing was started.
     */
    private fun press(id: Int): String? {
        val dialog = PhoneDialog(activity, "+49 30 1234").apply { show() }
        assertEquals("Call +49 30 1234", dialog.findViewById<TextView>(R.id.call_button_label)!!.text)
        dialog.findViewById<View>(id)!!.performClick()
        assertFalse(dialog.isShowing)
        return shadowOf(activity).nextStartedActivity?.let { "${it.action} ${it.data!!.scheme}:${it.data!!.schemeSpecificPart}" }
    }

    @Test
    fun callsTextsOrCloses() {
        assertEquals("android.intent.action.DIAL tel:+49 30 1234", press(R.id.call_button))
        assertEquals("android.intent.action.SENDTO sms:+49 30 1234", press(R.id.sms_button))
        assertNull(press(R.id.cancel_button))
    }
}
