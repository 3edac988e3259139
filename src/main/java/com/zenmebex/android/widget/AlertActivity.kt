package com.zenmebex.android.widget

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zenmebex.android.Activity
import com.zenmebex.android.util.UI

/**
 * A message in a dialog-themed activity; OK closes it.
 */
class AlertActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = UI.dpToPx(this, 16)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                id = android.R.id.message
                text = intent.getStringExtra("message")
            })
            addView(Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener { finish() }
            })
        })
    }

    companion object {
        @JvmStatic
        fun show(activity: android.app.Activity, message: String) {
            activity.startActivity(Intent(activity, AlertActivity::class.java).putExtra("message", message))
        }
    }
}
