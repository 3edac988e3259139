/*
 * Reads, off the main thread, the newest check_ins row for one kind and resource of a gathering
 * and turns it into a CheckIn. The observer is registered when the loader is built, on the
 * gathering's check-ins URI and all URIs below it. Any change there forces a reload until onReset
 * unregisters it.
 */
package com.zenmebex.android.data.loaders

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.util.CursorHelper
import java.time.Instant

/**
 * Loads the latest check-in of one resource, again whenever the gathering's check-ins change.
 */
class CheckInLoader(context: Context, private val gatheringId: Long, private val resourceId: Long, private val kind: String) :
    AsyncTaskLoader<CheckInLoader.CheckIn>(context) {
    private val observer = ForceLoadContentObserver()

    /**
     * id is -1 when the resource has no check-in.
     */
    data class CheckIn(
        val id: Long = -1,
        val checkedIn: Boolean = false,
        val checkedOut: Boolean = false,
        val checkedInAt: Instant? = null)

    init {
        context.contentResolver.registerContentObserver(CheckInProvider.getContentUri(gatheringId), true, observer)
    }

    override fun onStartLoading() {
        // Loads again on every start, since no earlier result is kept to deliver instead.
        forceLoad()
    }

    override fun onReset() {
        context.contentResolver.unregisterContentObserver(observer)
    }

    override fun loadInBackground(): CheckIn {
        // Sorting by id descending makes the first row the one with the highest id. Kind and
        // resource id are bound as arguments, not written into the selection.
        context.contentResolver.query(CheckInProvider.getContentUri(gatheringId),
            arrayOf("id", "checked_in_at", "checked_out_at"),
            "kind = ? AND resource_id = ?", arrayOf(kind, resourceId.toString()), "id DESC")?.use { cursor ->
            if (cursor.moveToFirst()) {
                val helper = CursorHelper(cursor)
                // Any matching row counts as checked in. It counts as checked out only when
                // checked_out_at is not null.
                return CheckIn(helper.getLong("id"), true, helper.getString("checked_out_at") != null, helper.getInstant("checked_in_at"))
            }
        }
        return CheckIn()
    }
}
