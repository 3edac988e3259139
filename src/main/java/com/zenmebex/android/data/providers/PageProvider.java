/*
 * Content provider for a gathering's pages table, with a collection URI and a per-page URI built
 * by ContentUris.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class PageProvider extends AbstractProvider {
	public static String AUTHORITY = "com.ced.tp.events.PageProvider";
	
	public static UriMatcher URI_MATCHER;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/pages", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/pages/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/pages");
	}
	public static Uri getContentUri(long gatheringId, long pageId) {
		// Produces the code 2 form, gatherings/<gathering>/pages/<page>.
		return ContentUris.withAppendedId(PageProvider.getContentUri(gatheringId), pageId);
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}
	
	@Override
	String getPrimaryTableName() {
		return "pages";
	}
}
