/*
 * Serves a gathering's speakers table through AbstractProvider. The collection URI matches as code
 * 1 and a single speaker as code 2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for speakers within a gathering.
 */
public class SpeakerProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.SpeakerProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
    }

    public static Uri getContentUri(long gatheringId, long speakerId) {
        // Example: gathering 7 and speaker 12 give gatherings/7/speakers/12, so queries, updates
        // or deletes on it touch only the row with _id 12.
        return ContentUris.withAppendedId(SpeakerProvider.getContentUri(gatheringId), speakerId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "speakers";
    }
}
