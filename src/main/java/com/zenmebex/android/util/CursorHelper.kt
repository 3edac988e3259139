package com.zenmebex.android.util

import android.database.Cursor
import java.text.ParseException
import java.time.Instant

/**
 * Reads the current row's columns by name.
 */
class CursorHelper(private val cursor: Cursor) {
    private fun index(column: String) = cursor.getColumnIndexOrThrow(column)

    fun getString(column: String): String? = cursor.getString(index(column))

    fun getLong(column: String): Long = cursor.getLong(index(column))

    fun getInt(column: String): Int = cursor.getInt(index(column))

    fun getBoolean(column: String): Boolean = cursor.getInt(index(column)) != 0

    /** An ISO 8601 instant, with or without milliseconds. */
    @Throws(ParseException::class)
    fun getInstant(column: String): Instant {
        val value = getString(column)
        return try {
            Instant.parse(value)
        } catch (e: RuntimeException) {
            throw ParseException("$column: $value", 0)
        }
    }
}
