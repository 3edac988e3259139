package com.zenmebex.android.activities

import android.os.Bundle
import android.widget.TextView
import com.zenmebex.android.Activity
import com.zenmebex.android.util.UI

/**
 * The identification screen; shows the string resource passed as the "flash_message" extra, which
 * tells why the user was sent here.
 */
class VisitorIdentificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = UI.dpToPx(this, 16)
        setContentView(TextView(this).apply {
            id = android.R.id.message
            setPadding(padding, padding, padding, padding)
            // 0 means no message was passed, and setText(0) would throw because 0 is not a
            // resource id.
            intent.getIntExtra("flash_message", 0).takeIf { it != 0 }?.let(::setText)
        })
    }
}
