package com.zenmebex.android.util

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.zenmebex.android.Application

/**
 * The push notification token this device registered with, kept in the application preferences.
 */
object NotificationsHelper {
    private const val TOKEN = "notification_token"

    /**
     * Forgets the stored token; the task gives the token that was stored (null when there was
     * none), so its server registration can still be removed.
     */
    @JvmStatic
    fun reset(application: Application): Task<String?> {
        val preferences = application.getSharedPreferences("application", Context.MODE_PRIVATE)
        val token = preferences.getString(TOKEN, null)
        preferences.edit().remove(TOKEN).apply()
        return Tasks.forResult(token)
    }

    /** The body of the registration removal: {"token": "..."}. */
    class RegistrationParams(val token: String)
}
