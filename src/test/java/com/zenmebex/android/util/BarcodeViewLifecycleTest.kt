/*
 * Checks that BarcodeViewLifecycle opens and closes a BarcodeView's camera along with its
 * lifecycle owner, by reading cameraInstance after setup, after pause and after resume.
 */
package com.zenmebex.android.util

import com.journeyapps.barcodescanner.BarcodeView
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeViewLifecycleTest {
    @Test
    fun scannerPausesAndResumesWithItsOwner() {
        val controller = Robolectric.buildActivity(VisitorIdentificationActivity::class.java).setup()
        val view = BarcodeView(controller.get())
        // The observer is added after the activity has resumed, so the first reading shows whether
        // adding it opens the camera.
        controller.get().lifecycle.addObserver(BarcodeViewLifecycle(view))
        val opened = mutableListOf(view.cameraInstance != null)
        controller.pause()
        opened += view.cameraInstance != null
        controller.resume()
        opened += view.cameraInstance != null
        // Open on attaching, closed after pause, and open again after resume.
        assertEquals(listOf(true, false, true), opened)
    }
}
