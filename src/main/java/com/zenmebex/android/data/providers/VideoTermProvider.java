/*
 * Content provider for a gathering's videos_terms table that matches only the collection URI.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class VideoTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.VideoTermProvider";

    public static UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos_terms", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos_terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "videos_terms";
    }

    @Override
    void notifyChange(int uriMatcherCode, Uri uri) {
        super.notifyChange(uriMatcherCode, uri);
        // After the base notification for this URI, observers of the same gathering's
        // VideoProvider URI are notified too.
        getContentResolver().notifyChange(VideoProvider.getContentUri(getGatheringId(uri)), null);
    }
}
