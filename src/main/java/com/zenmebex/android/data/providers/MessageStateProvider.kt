package com.zenmebex.android.data.providers

import android.content.ContentValues
import android.content.UriMatcher
import android.net.Uri

class MessageStateProvider : AbstractProvider() {
    override fun getUriMatcher(): UriMatcher = URI_MATCHER

    override fun getPrimaryTableName(): String = "message_states"

    /**
     * Goes straight to the gathering's database insert, using the gathering id parsed from the
     * URI.
     */
    override fun insert(match: Int, uri: Uri?, contentValues: ContentValues?): Long {
        return getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, contentValues)
    }

    override fun insertOrReplace(): Boolean = true

    companion object {
        const val AUTHORITY = "com.ced.tp.events.MessageStateProvider"
        @JvmStatic
        val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        init {
            // Only the collection path is matched; no per-id message_states URI exists, so
            // single-state lookups by id do not match.
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_states", 1)
        }

        @JvmStatic
        fun getContentUri(gatheringId: Long): Uri = Uri.parse("content://$AUTHORITY/gatherings/$gatheringId/message_states")
    }
}
