package com.zenmebex.android.util

import com.zenmebex.android.R

/**
 * Date and time patterns, kept as string resources so that they follow the locale.
 */
class TimeFormats {
    enum class FormatName { monthDay, hourMinute, weekdayMonthDayTime, weekdayMonthDay }

    fun get(name: FormatName): Int = when (name) {
        FormatName.monthDay -> R.string.month_day
        FormatName.hourMinute -> R.string.hour_minute
        FormatName.weekdayMonthDayTime -> R.string.weekday_month_day_time
        FormatName.weekdayMonthDay -> R.string.weekday_month_day
    }
}
