/*
 * Shows one event from the active gathering's event provider: its name, a registration button and
 * a check-in button. onCreate builds the layout, queries the event row by its id and, if the row
 * is found, creates the check-in manager from its check-in columns. The code the user types into
 * the check-in prompt comes back through onActivityResult and is handed to that manager.
 */
package com.zenmebex.android.activities

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenmebex.android.R
import com.zenmebex.android.data.providers.EventProvider
import com.zenmebex.android.util.CheckInManager
import com.zenmebex.android.util.CursorHelper
import com.zenmebex.android.widget.ActionButton
import com.zenmebex.android.widget.RegistrationButtonManager
import java.time.Instant

/**
 * One event, from the `event_id` extra, with its registration button and, when the event takes
 * check-ins, its check-in button.
 */
class EventActivity : FeatureActivity("events", true) {
    /**
     * A missing extra gives 0, which queries the row with id 0; when no row is found the name
     * stays empty and no check-in manager is created.
     */
    val eventId: Long
        get() = intent.getLongExtra("event_id", 0)

    /**
     * Stays null when the event row is not found, so onActivityResult then ignores any returned
     * code.
     */
    var checkInManager: CheckInManager? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_16dp)
        val name = TextView(this).apply {
            textSize = 20f
            setTextColor(gatheringDesign.colors.getColor("primary_text"))
            setPadding(padding, padding, padding, padding)
        }
        val button = ActionButton(this)
        val checkInButton = ActionButton(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(gatheringDesign.colors.getColor("bg"))
            addView(name)
            addView(button)
            addView(checkInButton)
        })
        // Appending the id to the gathering's content URI selects one row; when query returns
        // null, use is skipped and the screen keeps only its buttons.
        contentResolver.query(ContentUris.withAppendedId(EventProvider.getContentUri(activeGathering.id), eventId),
            arrayOf("name", "check_in_type", "check_in_code", "check_in_starts_at", "check_in_ends_at", "check_outs_enabled"),
            null, null, null)?.use {
            if (it.moveToFirst()) {
                val event = CursorHelper(it)
                name.text = event.getString("name")
                // Start and end times are parsed as ISO-8601 instants only when present; a
                // malformed timestamp makes Instant.parse throw while the activity is being
                // created.
                val config = CheckInManager.Config(CheckInManager.ResourceKind.EVENT, eventId,
                    CheckInManager.Type.fromString(event.getString("check_in_type")), event.getBoolean("check_outs_enabled"),
                    event.getString("check_in_code"), event.getString("check_in_starts_at")?.let(Instant::parse),
                    event.getString("check_in_ends_at")?.let(Instant::parse))
                // The check-in button is handed to the manager, which is given the visibility rule
                // in EventCheckInManager.
                checkInManager = EventCheckInManager(this, config).also { manager -> manager.button = checkInButton }
            }
        }
        // The registration button is enabled even when the event row was not found.
        RegistrationButtonManager(this, button, eventId).setEnabled(true)
    }

    /** The check-in code typed into the prompt the check-in button opened. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK counts, so a cancelled prompt checks nothing in; a null data intent
        // passes null to checkIn.
        if (requestCode == CheckInManager.CHECK_IN_CODE_REQUEST && resultCode == RESULT_OK) checkInManager?.checkIn(data?.getStringExtra("value"))
    }

    /** Shown only for events that take check-ins. */
    class EventCheckInManager(activity: EventActivity, config: Config) : CheckInManager(activity, config) {
        /**
         * Type.NONE hides the button, and any other check-in type shows it.
         */
        override val buttonVisibility: Int
            get() = if (config.type == Type.NONE) View.GONE else View.VISIBLE
    }
}
