/*
 * Serves a gathering's members table through AbstractProvider. The collection URI matches as code
 * 1 and a single member as code 2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Content provider for members within a gathering.
 */
public class MemberProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.MemberProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members");
    }

    public static Uri getContentUri(long gatheringId, long memberId) {
        // Example: gathering 7 and member 12 give gatherings/7/members/12, so queries, updates or
        // deletes on it touch only the row with _id 12.
        return ContentUris.withAppendedId(MemberProvider.getContentUri(gatheringId), memberId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "members";
    }
}
