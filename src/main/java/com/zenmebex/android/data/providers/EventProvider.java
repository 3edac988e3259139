/*
 * Serves a gathering's events table through AbstractProvider, with code 1 for the collection and
 * code 2 for one event by _id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for events within a gathering.
 */
public class EventProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.EventProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        // The single-event form matched as code 2 is this URI with the event id appended.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }
}
