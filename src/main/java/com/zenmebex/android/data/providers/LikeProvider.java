/*
 * Content provider for a gathering's likes table, with set and single-row URIs, inserts written
 * through replace, and deletes filtered by an extra condition.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class LikeProvider extends AbstractProvider {
	public static String AUTHORITY = "com.ced.tp.events.LikeProvider";

	public static UriMatcher URI_MATCHER;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/likes");
	}
	public static Uri getContentUri(long gatheringId, long likeId) {
		// Appends the id as a path segment, so gathering 5 and like 9 give
		// .../gatherings/5/likes/9, which matches code 2.
		return ContentUris.withAppendedId(LikeProvider.getContentUri(gatheringId), likeId);
	}
	
	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}
	
	@Override
	String getPrimaryTableName() {
		return "likes";
	}
	
	@Override
	long insert(int uriMatcherCode, Uri uri, ContentValues contentValues) {
		switch(uriMatcherCode) {
			// Only the collection URI (code 1) accepts inserts, which call replace on the database
			// from getDatabase for that gathering; an item URI throws.
			case 1: return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, contentValues);
			default: throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
		}
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every delete hands the base delete the selection returned by addDirtyAtCondition, never
		// the caller's raw selection.
		selection = addDirtyAtCondition(selection);
		return super.delete(uri, selection, selectionArgs);
	}
	
}
