/*
 * Content provider for the participants of a gathering's message groups, stored in
 * message_groups_participants. It offers set and row URIs and a set of column names, and answers
 * true to the insert-or-replace hook.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class MessageGroupParticipantProvider extends AbstractProvider {
    public static String AUTHORITY = "com.ced.tp.events.MessageGroupParticipantProvider";

    public static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups_participants", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups_participants/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/message_groups_participants");
    }

    public static Uri getContentUri(long gatheringId, long rowId) {
        // Row URI for code 2; for example, gathering 3 and row 12 end in
        // message_groups_participants/12.
        return ContentUris.withAppendedId(MessageGroupParticipantProvider.getContentUri(gatheringId), rowId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "message_groups_participants";
    }

    /**
     * Unqualified column names of the table; _ID comes from BaseColumns as _id.
     */
    public interface Columns extends BaseColumns {
        public static String MESSAGE_GROUP_ID = "message_group_id";
        public static String PARTICIPANT_ID = "participant_id";
        public static String NAME = "name";
        public static String PHOTO_URL = "photo_url";
        public static String POSITION = "position";
        public static String IS_CURRENT_USER = "is_current_user";
        public static String PARTICIPANT_KIND = "participant_kind";
    }

    @Override
    public boolean insertOrReplace() {
        return true;
    }
}
