/*
 * Builds event date, day and time labels by reading patterns from Android string resources, picked
 * through TimeFormats, and passing them to the inherited format methods. Parsing, zone and
 * fallback rules therefore come from the parent. In a time range the zone name appears once, after
 * the last time shown.
 */
package com.zenmebex.android.data.mappings;

import android.content.res.Resources;

import com.zenmebex.android.util.TimeFormats;

import java.util.Date;
import java.util.TimeZone;

public class ServerEventDateTimeFormatter extends ServerDateTimeFormatter {
    private TimeFormats timeFormats;
    private Resources resources;

    public ServerEventDateTimeFormatter(Resources resources, TimeZone timeZone, TimeFormats timeFormats) {
        super(timeZone);
        this.timeFormats = timeFormats;
        this.resources = resources;
    }

    public String formatEventDate(String dateString) {
        // timeFormats.get yields a string resource id, since Resources.getString takes one; this
        // label has month and day only and never a zone.
        return format(dateString, resources.getString(timeFormats.get(TimeFormats.FormatName.monthDay)));
    }

    public String formatEventDay(Date date) {
        return format(date, dayFormat());
    }

    public String formatEventDay(String dateString) {
        return format(dateString, dayFormat());
    }

    public String formatEventTime(String startDateTime, String endTime) {
        StringBuilder dateTimeBuilder = new StringBuilder();
        String startTime = format(startDateTime, timeFormat());
        dateTimeBuilder.append(startTime);

        if(endTime != null) {
            dateTimeBuilder.append(" - ");
            // Only the end gets the zone name, e.g. 3:00 PM - 4:00 PM EDT; with a null end the
            // start is shown alone, with no zone.
            endTime = format(endTime, timeFormat(), true);
            dateTimeBuilder.append(endTime);
        }

        return dateTimeBuilder.toString();
    }

    String formatEventDayTime(String startDateTime, String endTime) {
        StringBuilder dateTimeBuilder = new StringBuilder();
        // The zone name goes on the start only when there is no end; otherwise it moves to the end
        // time, which uses the shorter hour-minute pattern.
        String formattedStart = format(startDateTime, dateTimeFormat(), endTime == null);
        dateTimeBuilder.append(formattedStart);

        if(endTime != null) {
            dateTimeBuilder.append(" - ");
            endTime = format(endTime, timeFormat(), true);
            dateTimeBuilder.append(endTime);
        }

        return dateTimeBuilder.toString();
    }

    public String formatSortDate(String dateString) {
        // The fixed, zero-padded 24-hour pattern makes string order match time order within one
        // zone.
        return format(dateString,"yyyy-MM-dd-HH:mm");
    }

    private String timeFormat() {
        return resources.getString(timeFormats.get(TimeFormats.FormatName.hourMinute));
    }

    private String dateTimeFormat() {
        return resources.getString(timeFormats.get(TimeFormats.FormatName.weekdayMonthDayTime));
    }

    private String dayFormat() {
        return resources.getString(timeFormats.get(TimeFormats.FormatName.weekdayMonthDay));
    }
}
