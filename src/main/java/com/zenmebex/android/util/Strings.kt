package com.zenmebex.android.util

import java.time.Duration
import java.time.Instant

object Strings {
    /**
     * How long from `now` until `time`, in its largest whole unit: "in 3 days", "in 2 hours",
     * "in 5 minutes"; "now" when it has passed or is unknown.
     */
    @JvmStatic
    fun timeDifference(time: Instant?, now: Instant): String {
        val duration = if (time == null) Duration.ZERO else Duration.between(now, time)
        return when {
            duration.toDays() > 0 -> "in ${duration.toDays()} day${plural(duration.toDays())}"
            duration.toHours() > 0 -> "in ${duration.toHours()} hour${plural(duration.toHours())}"
            duration.toMinutes() > 0 -> "in ${duration.toMinutes()} minute${plural(duration.toMinutes())}"
            else -> "now"
        }
    }

    private fun plural(count: Long) = if (count == 1L) "" else "s"
}
