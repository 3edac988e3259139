/*
 * Content provider for a gathering's media_objects table, with URIs for the whole set and for one
 * object.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class MediaObjectProvider extends AbstractProvider {
	public static String AUTHORITY = "com.ced.tp.events.MediaObjectProvider";
	
	public static UriMatcher URI_MATCHER;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/media_objects");
	}
	public static Uri getContentUri(long gatheringId, long mediaObjectId) {
		// Builds the item URI matched by code 2 by appending the object id.
		return ContentUris.withAppendedId(MediaObjectProvider.getContentUri(gatheringId), mediaObjectId);
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}
	
	@Override
	String getPrimaryTableName() {
		return "media_objects";
	}

    @Override
    boolean insertOrReplace() {
        return true;
    }
}
