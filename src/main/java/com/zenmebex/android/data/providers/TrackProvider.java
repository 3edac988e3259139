/*
 * Content provider for a gathering's tracks table, with collection and item URIs and
 * table-qualified column names.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.TrackProvider";

    public static UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tracks", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tracks/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tracks");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "tracks";
    }

    /**
     * Each name is prefixed with tracks., and _ID shadows BaseColumns._ID, so the names stay
     * unambiguous when tracks is joined with tables that have their own _id, name or position.
     */
    public interface Columns extends BaseColumns {
        public static String _ID = "tracks._id";
        public static String TRACK_ID = "tracks.track_id";
        public static String NAME = "tracks.name";
        public static String COLOR = "tracks.color";
        public static String POSITION = "tracks.position";
    }
}
