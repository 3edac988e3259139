package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for check-ins within a gathering. Rows are keyed by an id column, not _id, so
 * only the collection URI is matched. dirty_at marks a row until it is uploaded.
 */
public class CheckInProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.CheckInProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // No single-row pattern, because _id narrowing would not reach rows keyed by id. Select by
        // column instead.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/check_ins", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        // The one URI both for queries and for the loader's observer.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/check_ins");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "check_ins";
    }
}
