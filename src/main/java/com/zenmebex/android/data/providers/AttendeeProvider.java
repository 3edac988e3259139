/*
 * Serves a gathering's attendees table through AbstractProvider. The collection URI matches as
 * code 1 and a single attendee as code 2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for attendees within a gathering.
 */
public class AttendeeProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.AttendeeProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees");
    }

    public static Uri getContentUri(long gatheringId, long attendeeId) {
        // Example: gathering 7 and attendee 12 give gatherings/7/attendees/12, so queries, updates
        // or deletes on it touch only the row with _id 12.
        return ContentUris.withAppendedId(AttendeeProvider.getContentUri(gatheringId), attendeeId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "attendees";
    }
}
