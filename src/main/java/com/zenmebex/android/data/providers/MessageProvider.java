/*
 * Serves a gathering's messages, adding each message's message_states row to every query.
 * Conflicting rows are replaced on insert, so a message stored again overwrites the old copy.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

/**
 * Content provider for messages within a gathering. Queries join each message's read state
 * from message_states.
 */
public class MessageProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.MessageProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/messages");
    }

    public static Uri getContentUri(long gatheringId, long messageId) {
        return ContentUris.withAppendedId(MessageProvider.getContentUri(gatheringId), messageId);
    }

    /**
     * The collection URI with the number of rows a query returns at most.
     */
    public static Uri getContentUri(long gatheringId, int limit) {
        // Example: getContentUri(7, 20) gives the messages URI with ?limit=20. An int second
        // argument selects this overload, so a message id must be passed as a long to get the row
        // URI.
        return MessageProvider.getContentUri(gatheringId).buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
    }

    @Override
    void prepareQuery(QueryExecution queryExecution) {
        super.prepareQuery(queryExecution);
        // super runs first, so the messages table is added before the join that refers to it. The
        // outer join keeps messages that have no message_states row, and their state columns read
        // as null.
        queryExecution.appendLeftOuterJoin("message_states", "message_states.message_id = messages._id");
    }

    @Override
    boolean insertOrReplace() {
        return true;
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "messages";
    }
}
