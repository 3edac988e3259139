/*
 * Under crashMutex, runs the crash-check log and the event-store close concurrently, then kills
 * its own process when shouldCrash is set.
 */
package com.brisario.mobileprotect.protection

import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withLock

internal suspend fun crashIfNeededBlock(
    scope: CoroutineScope,
    shouldCrash: Boolean,
    reason: String
) {
    crashMutex.withLock {
        listOf(
            scope.async { logCrashCheck(reason) },
            scope.async { closeEventStore() },
        ).awaitAll()
        if (shouldCrash) {
            Process.killProcess(Process.myPid())

            Runtime.getRuntime()
                .exit(0)
        }
    }
}
