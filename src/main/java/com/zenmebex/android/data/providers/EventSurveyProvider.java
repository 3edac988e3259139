/*
 * Content provider for a gathering's events_surveys rows, with URIs for the whole set and for
 * single rows.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class EventSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.EventSurveyProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The # matches a numeric segment, so code 1 is the set for a gathering id and code 2 is
        // one row in it; any other URI gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events_surveys";
    }

    @Override
    void notifyChange(int uriMatcherCode, Uri uri) {
        super.notifyChange(uriMatcherCode, uri);
        // After the base notification, observers of the same gathering's events URI are notified
        // too.
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }
}
