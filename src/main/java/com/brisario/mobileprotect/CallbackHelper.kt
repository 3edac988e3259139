package com.brisario.mobileprotect

import android.os.Handler
import android.os.Looper
import com.brisario.mobileprotect.model.CallbackEvent
import kotlin.concurrent.thread

/**
 * Events reach the host's callback only after ACTIVITY_TIMEOUT_MS, on the main thread or on a new
 * thread.
 */
internal object CallbackHelper {
    /**
     * Events are mostly logged while the host app starts; the delay lets its first activity come
     * up before the host is called back.
     */
    private const val ACTIVITY_TIMEOUT_MS = 1000L

    fun executeCallbackAfterActivityWithTimeout(
        event: CallbackEvent,
        callback: ((CallbackEvent) -> Unit)?,
        onMainThread: Boolean
    ) {
        // Nothing is scheduled when the host registered no callback.
        if (callback == null) return
        if (onMainThread) {
            Handler(Looper.getMainLooper()).postDelayed({ callback(event) }, ACTIVITY_TIMEOUT_MS)
        } else {
            // A new thread sleeps out the delay, so the caller is never blocked.
            thread {
                Thread.sleep(ACTIVITY_TIMEOUT_MS)
                callback(event)
            }
        }
    }
}
