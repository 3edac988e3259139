package com.zenmebex.android

import android.app.AlertDialog
import android.content.ContentValues
import androidx.work.Configuration
import com.google.gson.JsonParser
import com.zenmebex.android.data.configuration.AppConfiguration
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.util.PreferencesHelper
import java.net.URI

/**
 * Builds the active gathering from the bundled configuration (assets/gathering.json). The server
 * base URL is the `server_base_url` preference, or the string resource of that name. WorkManager
 * starts on demand with the default configuration.
 */
class Application : android.app.Application(), Configuration.Provider {
    lateinit var activeGathering: Gathering
    lateinit var appConfiguration: AppConfiguration
        private set

    val identification: Identification
        get() = Identification(PreferencesHelper.sharedApplicationPreferences(this))

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // A missing or malformed gathering.json throws here and stops the app at startup.
        val json = JsonParser.parseString(assets.open("gathering.json").reader().use { it.readText() }).asJsonObject
        // Passed as a function reference, so a changed server_base_url preference applies to later
        // lookups without a restart.
        appConfiguration = AppConfiguration(json.getAsJsonObject("app"), ::serverBaseUri)
        // Identification is read on each use, so a sign-in after startup reaches the gathering's
        // endpoint.
        activeGathering = Gathering(json, ::serverBaseUri) { identification }
    }

    /**
     * The preference wins over the resource; URI.create throws on a malformed value.
     */
    fun serverBaseUri(): URI = URI.create(
        PreferencesHelper.sharedApplicationPreferences(this).getString(SERVER_BASE_URL, null)
            ?: getString(R.string.server_base_url)
    )

    /**
     * The user's profile as stored under the `user_profile` preference (a JSON object); empty until
     * the user has one.
     */
    fun userProfile(): ContentValues {
        val values = ContentValues()
        val stored = PreferencesHelper.sharedApplicationPreferences(this).getString("user_profile", null)
            ?: return values
        for ((key, value) in JsonParser.parseString(stored).asJsonObject.entrySet()) {
            val primitive = value.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
            when {
                // Nested objects, arrays and JSON null are all stored as null.
                primitive == null -> values.putNull(key)
                primitive.isBoolean -> values.put(key, primitive.asBoolean)
                // Every number becomes a Long, so 2.5 is stored as 2.
                primitive.isNumber -> values.put(key, primitive.asLong)
                else -> values.put(key, primitive.asString)
            }
        }
        return values
    }

    fun openParticipateDialog(activity: android.app.Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.participate_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        const val SERVER_BASE_URL = "server_base_url"
    }
}
