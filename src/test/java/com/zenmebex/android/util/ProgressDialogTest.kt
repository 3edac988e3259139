/*
 * Shows a progress dialog over a freshly set-up activity and reads the newest dialog Robolectric
 * recorded. It checks that the dialog's text_view holds the message and that the dialog is
 * showing, then that dismissing the returned object closes that same dialog.
 */
package com.zenmebex.android.util

import android.widget.TextView
import com.zenmebex.android.R
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProgressDialogTest {
    @Test
    fun showsItsMessageUntilDismissed() {
        val activity = Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup().get()
        val progress = ProgressDialog.show(activity, "Saving")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Saving true", "${dialog.findViewById<TextView>(R.id.text_view).text} ${dialog.isShowing}")
        progress.dismiss()
        assertEquals(false, dialog.isShowing)
    }
}
