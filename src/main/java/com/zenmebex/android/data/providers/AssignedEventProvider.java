/*
 * Stores which events are assigned within a gathering, in table assigned_events. AbstractProvider
 * does all reads and writes, and events are addressed by id through the single-row URI.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for the events the user is registered for. Inserting the single-row URI
 * assigns that event, deleting it unassigns it.
 */
public class AssignedEventProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.AssignedEventProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/assigned_events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/assigned_events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/assigned_events");
    }

    public static Uri getContentUri(long gatheringId, long eventId) {
        // Example: gathering 7 and event 42 give gatherings/7/assigned_events/42 under AUTHORITY,
        // and inserting that URI stores a row with _id 42.
        return ContentUris.withAppendedId(AssignedEventProvider.getContentUri(gatheringId), eventId);
    }

    @Override
    boolean insertOrReplace() {
        // Inserts use replace, so a row that conflicts with an existing one overwrites it instead
        // of failing.
        return true;
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "assigned_events";
    }
}
