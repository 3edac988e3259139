package com.brisario.mobileprotect

import com.brisario.mobileprotect.model.CallbackEvent

/**
 * The host app's receiver of callback events.
 */
object EventsCallback {
    var callback: ((CallbackEvent) -> Unit)? = null
    /**
     * When false, the callback runs on a new background thread after the delay.
     */
    var invokeCallbackOnMainThread = true
}
