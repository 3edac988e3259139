/*
 * Formats server date-time strings and Date values for display in one fixed time zone, optionally
 * followed by that zone's short name. String overloads parse with DateFormats.getServerFormat()
 * and pass the Date to the Date overloads, which build a fresh US-locale SimpleDateFormat set to
 * the zone. Whether the name is appended depends on flags set after construction: an always flag,
 * or a reference zone with another ID.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServerDateTimeFormatter {
    private final TimeZone timeZone;
    private TimeZone referenceTimeZone;
    private boolean includeZoneWhenReferenceZoneDiffers = false;
    private boolean includeZoneInTimeFormatsAlways = false;

    public ServerDateTimeFormatter(String timeZoneString) {
        // An unknown ID gives GMT, as TimeZone.getTimeZone does, rather than an error.
        this.timeZone = TimeZone.getTimeZone(timeZoneString);
    }

    public ServerDateTimeFormatter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * After this call, time strings formatted with includeZone get the zone name whenever this
     * formatter's zone has another ID than the one passed here.
     */
    public void includeZoneNotEqualToZone(TimeZone timeZone) {
        this.referenceTimeZone = timeZone;
        this.includeZoneWhenReferenceZoneDiffers = true;
    }

    public void setIncludeZoneInTimeFormatsAlways(boolean include) {
        this.includeZoneInTimeFormatsAlways = include;
    }

    public String format(String dateString, String format) {
        try {
            // On a parse failure the stack trace is logged and the input string is returned
            // unchanged, so callers still get text to show.
            return format(DateFormats.getServerFormat().parse(dateString), format);
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }

        return dateString;
    }

    public String format(String dateString, String format, Boolean includeZone) {
        try {
            return format(DateFormats.getServerFormat().parse(dateString), format, includeZone);
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }

        return dateString;
    }

    public String format(Date date, String format) {
        SimpleDateFormat formatter =
                new SimpleDateFormat(format, Locale.US);
        // Locale.US keeps month and weekday names in English; this zone, not the device default,
        // decides the clock time shown.
        formatter.setTimeZone(timeZone);

        return formatter.format(date);
    }

    public String format(Date date, String format, Boolean includeZone) {
        String timeString = format(date, format);
        // The caller's flag is honored only when shouldIncludeZoneInTimeFormat agrees; for
        // example, h:mm a in a US eastern zone in summer gives 3:00 PM EDT.
        if(includeZone && shouldIncludeZoneInTimeFormat()) {
            timeString = timeString + " " + timeZoneAbbrev(date);
        }

        return timeString;
    }

    public String timeZoneAbbrev(String dateString) {
        try {
            return timeZoneAbbrev(DateFormats.getServerFormat().parse(dateString));
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    public String timeZoneAbbrev(Date date) {
        // The daylight flag for this instant picks the summer or standard short name.
        return timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT);
    }

    private Boolean shouldIncludeZoneInTimeFormat() {
        // IDs are compared, not offsets: Europe/Paris against Europe/Berlin still adds the name.
        return includeZoneInTimeFormatsAlways ||
                (includeZoneWhenReferenceZoneDiffers && !timeZone.getID().equals(referenceTimeZone.getID()));
    }
}
