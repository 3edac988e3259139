/*
 * Serves a gathering's videos table through AbstractProvider. The collection URI matches as code 1
 * and a single video as code 2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for videos within a gathering.
 */
public class VideoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.VideoProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos");
    }

    public static Uri getContentUri(long gatheringId, long videoId) {
        // Example: gathering 7 and video 12 give gatherings/7/videos/12, so queries, updates or
        // deletes on it touch only the row with _id 12.
        return ContentUris.withAppendedId(VideoProvider.getContentUri(gatheringId), videoId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "videos";
    }
}
