package com.zenmebex.android.activities

import android.content.ContentUris
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.zenmebex.android.R
import com.zenmebex.android.data.providers.EventProvider
import com.zenmebex.android.widget.ActionButton
import com.zenmebex.android.widget.RegistrationButtonManager

/**
 * One event, from the `event_id` extra, with its registration button.
 */
class EventActivity : FeatureActivity("events", true) {
    val eventId: Long
        get() = intent.getLongExtra("event_id", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_16dp)
        val name = TextView(this).apply {
            textSize = 20f
            setTextColor(gatheringDesign.colors.getColor("primary_text"))
            setPadding(padding, padding, padding, padding)
        }
        contentResolver.query(ContentUris.withAppendedId(EventProvider.getContentUri(activeGathering.id), eventId),
            arrayOf("name"), null, null, null)?.use { if (it.moveToFirst()) name.text = it.getString(0) }
        val button = ActionButton(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(gatheringDesign.colors.getColor("bg"))
            addView(name)
            addView(button)
        })
        RegistrationButtonManager(this, button, eventId).setEnabled(true)
    }
}
