/*
 * Builds timestamped SDK events and stores them through MobileProtectDbHandler, optionally firing
 * the registered events callback afterwards.
 */
package com.brisario.mobileprotect.model

import android.content.Context
import android.util.Log
import com.brisario.mobileprotect.CallbackHelper
import com.brisario.mobileprotect.EventsCallback
import java.util.Date
import java.util.UUID

/**
 * The public no-argument constructor leaves every field null or zero.
 */
class SdkEvent() {
    var eventId: String? = null

    /**
     * The property initializers below run before this body, so these assignments stick; a missing
     * context becomes EventContext(null).
     */
    private constructor(
        eventType: String?,
        eventContext: EventContext?
    ) : this() {
        eventId = UUID.randomUUID().toString()
        this.eventType = eventType
        this.eventContext = eventContext ?: EventContext(null)
        // Seconds, truncated: 12_345 ms gives 12.
        eventTimeStamp = Date().time / 1000
    }

    var eventType: String? = null
    var eventContext: EventContext? = null
    var eventTimeStamp: Long = 0

    companion object {
        @JvmStatic
        @JvmOverloads
        fun logNewEvent(
            eventType: String,
            eventContext: EventContext? = null,
            application: Context?,
            status: CallbackEvent? = null
        ) {
            // A null application drops both the event and the callback.
            application?.also {
                Log.d("MP_ANDROID", eventType)
                insertEventIntoDb(
                    SdkEvent(
                        eventType,
                        eventContext
                    ), it
                )

                // Runs only after the insert, and only when a status is given.
                status?.also { CallbackHelper.executeCallbackAfterActivityWithTimeout(it, EventsCallback.callback, EventsCallback.invokeCallbackOnMainThread) }
            }
        }

        /**
         * Locks the companion object, so inserts from different threads run one at a time.
         */
        @Synchronized
        private fun insertEventIntoDb(sdkEvent: SdkEvent, context: Context) {
            MobileProtectDbHandler.getInstance(context).insertSdkEvent(sdkEvent)
        }
    }
}
