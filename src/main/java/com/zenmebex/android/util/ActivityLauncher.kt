/*
 * Registers one launcher when the object is constructed and sends each result to the callback
 * passed to the latest launch call. AndroidX requires registerForActivityResult to run before the
 * caller is started, so build this early, for example as a field initializer.
 */
package com.zenmebex.android.util

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

// Starts activities for a result, with a result callback given per launch
class ActivityLauncher(
    caller: ActivityResultCaller
) {
    private val launcher: ActivityResultLauncher<Intent> = caller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { callOnActivityResult(it) }

    /**
     * Holds a single callback, so a second launch overwrites the callback passed to the first.
     */
    private var callback: ActivityResultCallback<ActivityResult>? = null

    fun launch(intent: Intent, onActivityResult: ActivityResultCallback<ActivityResult>?) {
        callback = onActivityResult
        launcher.launch(intent)
    }

    private fun callOnActivityResult(result: ActivityResult) {
        callback?.onActivityResult(result)
    }
}
