package com.zenmebex.android.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormats {
    /** The server's timestamps: ISO 8601 in UTC with milliseconds, e.g. 2026-12-01T10:00:00.000Z. */
    @JvmStatic
    fun getServerFormat(): DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
