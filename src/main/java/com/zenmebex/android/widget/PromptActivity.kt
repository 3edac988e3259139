package com.zenmebex.android.widget

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zenmebex.android.Activity
import com.zenmebex.android.R
import com.zenmebex.android.util.UI

/**
 * Asks for one line of text in a dialog-themed activity. The button returns it to the starting
 * activity as the "value" extra of a RESULT_OK result, under the request code given to show.
 */
class PromptActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = UI.dpToPx(this, 16)
        val input = EditText(this).apply { id = R.id.value; isSingleLine = true }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                id = android.R.id.message
                text = intent.getStringExtra("message")
            })
            addView(input)
            addView(Button(context).apply {
                text = intent.getStringExtra("button")
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra("value", input.text.toString()))
                    finish()
                }
            })
        })
    }

    companion object {
        @JvmStatic
        fun show(activity: android.app.Activity, requestCode: Int, message: String, buttonLabel: String) {
            activity.startActivityForResult(
                Intent(activity, PromptActivity::class.java).putExtra("message", message).putExtra("button", buttonLabel),
                requestCode)
        }
    }
}
