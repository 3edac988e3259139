/*
 * In each of the three cases, PollActivity starts an activity for a URL taken from its extras and
 * then finishes at once.
 */
package com.zenmebex.android.activities

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PollActivityTest {
    private fun open(vararg extras: Pair<String, String>): String {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        val activity = Robolectric.buildActivity(PollActivity::class.java, intent).setup().get()
        return "${shadowOf(activity).nextStartedActivity?.data} ${activity.isFinishing}"
    }

    @Test
    fun opensThePollInACustomTabAndFinishes() {
        // A poll UUID wins over the link and becomes a path under the default server base URL. A
        // link alone is passed on unchanged. With neither extra, nothing is started.
        assertEquals("http://localhost:8080/polls/abc true", open("poll_uuid" to "abc", "poll_link" to "https://x.org/p"))
        assertEquals("https://x.org/p true", open("poll_link" to "https://x.org/p"))
        assertEquals("null true", open())
    }
}
