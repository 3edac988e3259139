/*
 * Checks that ActivityLauncher sends each activity result to the callback passed with the launch
 * that caused it. A host activity creates the launcher in onCreate. The test launches twice, and
 * each time delivers a result through Robolectric for the intent just started for a result.
 */
package com.zenmebex.android.util

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import com.zenmebex.android.Activity
import com.zenmebex.android.activities.VisitorIdentificationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityLauncherTest {
    class Host : Activity() {
        lateinit var launcher: ActivityLauncher

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Created during onCreate, which is where the host makes its launcher.
            launcher = ActivityLauncher(this)
        }
    }

    @Test
    fun resultReachesTheCallbackOfItsLaunch() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val results = mutableListOf<String>()
        // Each result is delivered before the next launch, so every callback has its own result
        // code to see.
        for ((name, code) in listOf("first" to RESULT_OK, "second" to RESULT_CANCELED)) {
            host.launcher.launch(Intent(host, VisitorIdentificationActivity::class.java)) { results += "$name ${it.resultCode}" }
            // nextStartedActivityForResult removes the recorded start, so each round answers the
            // launch it has just made.
            shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, code, null)
        }
        // The order and the codes show that the first callback got RESULT_OK and the second got
        // RESULT_CANCELED.
        assertEquals(listOf("first $RESULT_OK", "second $RESULT_CANCELED"), results)
    }
}
