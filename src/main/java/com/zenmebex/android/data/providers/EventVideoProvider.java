/*
 * Content provider over a gathering's events_videos table that matches only the collection URI and
 * adds the linked videos to its queries.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

public class EventVideoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.EventVideoProvider";

    public static UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_videos", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_videos");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events_videos";
    }

    @Override
    void prepareQuery(QueryExecution queryExecution) {
        // The base preparation runs first; then videos is joined on video_id, so each row also
        // carries the columns of its linked video.
        super.prepareQuery(queryExecution);

        queryExecution.appendJoin("videos", "events_videos.video_id = videos._id");
    }
}
