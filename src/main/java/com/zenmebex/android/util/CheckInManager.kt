/*
 * Drives one check-in button for a single event or exhibitor in the active gathering. On
 * construction it starts a loader whose result replaces checkIn, and each assignment to checkIn or
 * to button refreshes the button's visibility, label and highlight. A press runs through login,
 * participation, existing check-in, time window and code checks, then shows a message, opens a
 * code prompt, checks out or writes a check-in row. Writes go through CheckInProvider and are
 * followed by an upload request. This class never assigns checkIn after a write, so the button
 * changes only when the loader delivers a new result.
 */
package com.zenmebex.android.util

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zenmebex.android.R
import com.zenmebex.android.activities.FeatureActivity
import com.zenmebex.android.activities.VisitorIdentificationActivity
import com.zenmebex.android.data.loaders.CheckInLoader
import com.zenmebex.android.data.providers.CheckInProvider
import com.zenmebex.android.widget.ActionButton
import com.zenmebex.android.widget.AlertActivity
import com.zenmebex.android.widget.PromptActivity
import java.time.Duration
import java.time.Instant
import java.util.Date
import kotlin.properties.Delegates

abstract class CheckInManager(val activity: FeatureActivity, val config: Config) {
    /**
     * Every assignment, including the one in onLoadFinished, calls updateUI, so the button shows
     * the empty default CheckIn until the loader first finishes.
     */
    var checkIn: CheckInLoader.CheckIn by Delegates.observable(CheckInLoader.CheckIn()) { _, _, _ ->
        updateUI()
    }
    private val authenticated: Boolean
        get() = activity.gdApplication.identification.isAuthenticated

    /**
     * A user counts as participating once the user profile holds at least one entry.
     */
    private val participated: Boolean
        get() = activity.gdApplication.userProfile().size() > 0

    var button: ActionButton? = null
        set(value) {
            field = value
            // Assigning null only clears the field. A non-null button gets the press handler and
            // is refreshed at once, so it never shows stale state.
            if (value == null) return
            value.setOnClickListener { checkInPress() }
            updateUI()
        }
    init {
        // These values are read once, here, and captured by onCreateLoader, so later changes to
        // the activity or config do not reach the loader.
        val gatheringId = activity.activeGathering.id
        val resourceId = config.resourceId
        val kind = config.resourceKind.kind
        activity.loaderManagerInstance.initLoader(activity.generateLoaderId(), activity.intent.extras,
                      object : LoaderManager.LoaderCallbacks<CheckInLoader.CheckIn> {
                          override fun onCreateLoader(id: Int, args: Bundle?): Loader<CheckInLoader.CheckIn> =
                              CheckInLoader(activity, gatheringId, resourceId, kind)

                          override fun onLoadFinished(loader: Loader<CheckInLoader.CheckIn>, data: CheckInLoader.CheckIn) {
                              checkIn = data
                          }

                          override fun onLoaderReset(loader: Loader<CheckInLoader.CheckIn>) {}
                      })
    }

    private val buttonLabel: Int
        get() {
            // The branches are checked in order. With check-outs disabled, a checked-in user
            // always sees the checked-in label, even if checkedOut is true.
            if (checkIn.checkedIn && !config.checkOutsEnabled) {
                return R.string.label_checkedin
            } else if (checkIn.checkedIn && !checkIn.checkedOut) {
                return R.string.label_checkout
            } else if (checkIn.checkedIn && checkIn.checkedOut) {
                return R.string.label_checkedout
            } else {
                return R.string.label_checkin
            }
        }

    internal fun updateUI() {
        button?.visibility = buttonVisibility
        button?.setLabel(activity.resources.getString(buttonLabel))
        button?.isHighlighted = checkIn.checkedIn
    }

    /**
     * A null startAt counts as not started, so time-bounded types with no start always show the
     * start message. The comparison is strict, so an instant equal to startAt is also not yet
     * started.
     */
    private fun checkInsStarted(timestamp: Instant): Boolean =
        config.startAt?.isBefore(timestamp) ?: false

    /**
     * A null endAt means check-ins never end.
     */
    private fun checkInsEnded(timestamp: Instant): Boolean =
        config.endAt?.isBefore(timestamp) ?: false

    abstract val buttonVisibility: Int

    fun checkInPress() {
        if (!authenticated) {
            activity.startActivity(
                Intent(activity, VisitorIdentificationActivity::class.java)
                    .putExtra("flash_message", R.string.login_before_checkin))
        } else if (!participated) {
            activity.gdApplication.openParticipateDialog(activity)
        } else {
            val now = Instant.now()
            val timeTypes = setOf(
                CheckInManager.Type.TIME_BOUNDED,
                CheckInManager.Type.CODE_AND_TIME_BOUNDED
            )
            val codeTypes = setOf(
                CheckInManager.Type.CODE,
                CheckInManager.Type.CODE_AND_TIME_BOUNDED
            )
            // An existing check-in takes precedence over every type check and either checks out or
            // reports that the user is already checked in.
            if (checkIn.checkedIn) {
                if (!checkIn.checkedOut && config.checkOutsEnabled) {
                    checkOut()
                } else {
                    AlertActivity.show(activity, activity.getString(R.string.already_checkedin))
                }
            } else if (timeTypes.contains(config.type) && !checkInsStarted(now)) {
                AlertActivity.show(activity,
                    "${activity.getString(R.string.checkins_start)} ${Strings.timeDifference(config.startAt, now)}.")
            } else if (timeTypes.contains(config.type) && checkInsEnded(now)) {
                AlertActivity.show(activity, activity.getString(R.string.checkins_ended))
            } else if (codeTypes.contains(config.type) && config.code != null) {
                // The prompt is opened under CHECK_IN_CODE_REQUEST, and that value identifies its
                // result in the activity.
                PromptActivity.show(
                    activity, CHECK_IN_CODE_REQUEST,
                    activity.getString(R.string.enter_checkin_code), activity.getString(R.string.label_checkin))
            } else if (setOf(Type.UNVERIFIED, Type.TIME_BOUNDED).contains(config.type)) {
                checkIn()
            }
        }
    }

    private fun checkIn() {
        checkIn(null)
    }

    fun checkIn(code: String?) {
        // One server-format timestamp fills both dirty_at and checked_in_at, so the two always
        // match.
        val now = DateFormats.getServerFormat().format(Date())

        val operation = ContentValues(5).apply {
            put("dirty_at", now)
            put("kind", config.resourceKind.kind)
            put("resource_id", config.resourceId)
            put("checked_in_at", now)
            if (code != null) put("code", code)
        }
        // The row is written into the active gathering's check-in URI, and the code column is
        // present only when a code was given.
        activity.contentResolver.insert(CheckInProvider.getContentUri(activity.activeGathering.id), operation)

        UploadManager.scheduleUpload(activity)
    }

    private fun checkOut() {
        // An id of -1 is treated as having no stored row to update.
        if (config.checkOutsEnabled && checkIn.id != -1L) {
            val now = Instant.now()
            // A check-out is written only more than 30 seconds after check-in. At 20 seconds the
            // press has no effect and shows no message.
            if (Duration.between(checkIn.checkedInAt, now).seconds > 30) {
                // This timestamp is in Instant's ISO-8601 form, not the server format used by
                // checkIn.
                val nowStr = now.toString()

                val operation = ContentValues(2).apply {
                    put("dirty_at", nowStr)
                    put("checked_out_at", nowStr)
                }
                activity.contentResolver.update(CheckInProvider.getContentUri(activity.activeGathering.id),
                    operation, "id = ?", arrayOf(checkIn.id.toString()))

                UploadManager.scheduleUpload(activity)
            }
        }
    }

    data class Config(
        val resourceKind: ResourceKind,
        val resourceId: Long,
        val type: Type,
        val checkOutsEnabled: Boolean = false,
        val code: String?,
        val startAt: Instant?,
        val endAt: Instant?)

    enum class ResourceKind(val kind: String) {
        EVENT("event"),
        EXHIBITOR("exhibitor")
    }

    enum class Type(val type: String) {
        UNVERIFIED("unverified"),
        SCAN("scan"),
        CODE("code"),
        TIME_BOUNDED("time_bounded"),
        CODE_AND_TIME_BOUNDED("code_and_time_bounded"),
        NONE("none");

        companion object {
            /**
             * Lookup is by the lowercase type string. A null or unknown string maps to NONE.
             */
            private val mapping = Type.values().associateBy(Type::type)
            @JvmStatic
            fun fromString(typeStr: String?): Type =
                if (typeStr != null && mapping.containsKey(typeStr)) mapping.getValue(typeStr)
                else Type.NONE
        }
    }

    companion object {
        /** The request code the check-in code prompt is opened with. */
        const val CHECK_IN_CODE_REQUEST = 2
    }
}
