/*
 * Content provider for a gathering's social_objects table that also supplies two projection
 * expressions for a liked column.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class SocialObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.SocialObjectProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long socialObjectId) {
        return ContentUris.withAppendedId(SocialObjectProvider.getContentUri(gatheringId), socialObjectId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "social_objects";
    }

    public interface Columns extends BaseColumns {
        /**
         * A constant projection for queries that skip the like lookup; here liked is always 0.
         */
        String NOT_LIKED = "0 AS liked";

        /**
         * A correlated subquery giving the entity_id of a like row that is not removed and matches
         * both the object's _id and kind, or NULL when there is none; for example, object 7 with
         * one active like yields 7.
         */
        String LIKED = "(SELECT entity_id FROM likes WHERE likes.removed_at IS NULL AND likes.entity_id = social_objects._id AND likes.kind = social_objects.kind LIMIT 1) AS liked";
    }

    @Override
    boolean insertOrReplace() {
        return true;
    }
}
