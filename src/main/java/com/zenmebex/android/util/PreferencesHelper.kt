package com.zenmebex.android.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's shared preferences; changes are written on commit().
 */
class PreferencesHelper(private val preferences: SharedPreferences) {
    private var editor: SharedPreferences.Editor? = null

    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int = preferences.getInt(key, default)

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    fun put(key: String, value: Int) {
        editor = (editor ?: preferences.edit()).putInt(key, value)
    }

    fun commit() {
        editor?.commit()
        editor = null
    }

    companion object {
        @JvmStatic
        fun sharedApplicationPreferences(context: Context) =
            PreferencesHelper(context.getSharedPreferences("application", Context.MODE_PRIVATE))
    }
}
