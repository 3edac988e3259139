/*
 * Makes a barcode view follow a lifecycle it observes: the view resumes on each resume and pauses
 * on each pause of the owner. The create, start, stop and destroy overrides only call the
 * interface defaults.
 */
package com.zenmebex.android.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.journeyapps.barcodescanner.BarcodeView

class BarcodeViewLifecycle(
    val view: BarcodeView
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
    }

    /**
     * The view is paused whenever the owner leaves the resumed state.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        view.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        view.resume()
    }
}
