package com.brisario.mobileprotect.protection

import android.util.Log
import com.brisario.mobileprotect.MobileProtect
import com.brisario.mobileprotect.model.MobileProtectDbHandler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

/**
 * One crash at a time.
 */
internal val crashMutex = Mutex()

internal fun logCrashCheck(reason: String) {
    Log.d("MP_ANDROID", "Crash check: $reason")
}

/**
 * Closes the event store so what was logged is on disk before the process may end.
 */
internal fun closeEventStore() {
    // Does nothing before MobileProtect.start has stored the application.
    MobileProtect._hostApplication?.let { MobileProtectDbHandler.getInstance(it).close() }
}

internal object CrashHelper {
    /**
     * Runs on the caller's thread, so nothing after it runs when the process ends.
     */
    fun crashIfNeeded(protectionItem: String, crashIfStatusNotApproved: Boolean) = runBlocking {
        // runBlocking returns only after the block finishes, so the caller waits for the crash
        // decision.
        crashIfNeededBlock(this, crashIfStatusNotApproved, protectionItem)
    }
}
