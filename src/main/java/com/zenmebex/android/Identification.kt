package com.zenmebex.android

import com.zenmebex.android.util.PreferencesHelper

/**
 * The signed-in user's OAuth token, as stored in the app's shared preferences.
 */
class Identification(private val preferences: PreferencesHelper) {
    val accessToken: String?
        get() = preferences.getString("access_token", null)

    /**
     * Defaults to bearer when no token type is stored.
     */
    val tokenType: String
        get() = preferences.getString("token_type", null) ?: "bearer"

    /**
     * True whenever any token is stored, whatever its type.
     */
    val isAuthenticated: Boolean
        get() = accessToken != null
}
