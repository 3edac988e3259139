/*
 * Formats one UTC event span in the active gathering's time zone through each of the formatter's
 * methods.
 */
package com.zenmebex.android.data.mappings

import androidx.test.core.app.ApplicationProvider
import com.zenmebex.android.Application
import com.zenmebex.android.util.TimeFormats
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerEventDateTimeFormatterTest {
    @Test
    fun formatsEventTimesInTheGatheringZone() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val formatter = ServerEventDateTimeFormatter(app.resources, app.activeGathering.timeZone, TimeFormats())
        // Forces the zone abbreviation into every time format, which is why CEST appears even
        // after a lone start time.
        formatter.setIncludeZoneInTimeFormatsAlways(true)
        val start = "2026-06-01T07:30:00.000Z"
        val end = "2026-06-01T09:00:00.000Z"
        // The UTC inputs shift two hours ahead into the gathering's zone, so 07:30 shows as 9:30
        // AM. The sort form is year-month-day-hour:minute in that zone, and a string that does not
        // parse comes back unchanged.
        assertEquals(listOf("Jun 1", "Mon, Jun 1", "9:30 AM - 11:00 AM CEST", "Mon, Jun 1 9:30 AM - 11:00 AM CEST",
            "Mon, Jun 1 9:30 AM CEST", "2026-06-01-09:30", "soon"),
            listOf(formatter.formatEventDate(start), formatter.formatEventDay(start), formatter.formatEventTime(start, end),
                formatter.formatEventDayTime(start, end), formatter.formatEventDayTime(start, null),
                formatter.formatSortDate(start), formatter.formatEventDate("soon")))
    }
}
