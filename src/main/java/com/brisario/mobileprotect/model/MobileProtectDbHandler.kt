/*
 * Keeps library events in one SQLite table through a single shared helper built on the application
 * context. getInstance creates the helper on its first call and returns the same one afterwards.
 * insertSdkEvent writes one row per event, with the event's context map stored as JSON text.
 */
package com.brisario.mobileprotect.model

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

/**
 * The library's own event store, apart from the host app's databases.
 */
class MobileProtectDbHandler private constructor(context: Context) :
    SQLiteOpenHelper(context, "mobile_protect.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // event_id is the primary key, so inserting an event whose id is already stored fails for
        // that row; insert reports this through its return value rather than by throwing.
        db.execSQL("CREATE TABLE events (event_id TEXT PRIMARY KEY, event_type TEXT, event_context TEXT, event_timestamp INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertSdkEvent(sdkEvent: SdkEvent) {
        writableDatabase.insert("events", null, ContentValues().apply {
            put("event_id", sdkEvent.eventId)
            put("event_type", sdkEvent.eventType)
            // A null context is stored as the text {} rather than as SQL NULL.
            put("event_context", JSONObject(sdkEvent.eventContext?.map ?: emptyMap<String, Any?>()).toString())
            put("event_timestamp", sdkEvent.eventTimeStamp)
        })
    }

    companion object {
        private var instance: MobileProtectDbHandler? = null

        /**
         * Synchronized so two threads calling at once cannot create two helpers; the helper keeps
         * the application context, not the caller's.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MobileProtectDbHandler =
            instance ?: MobileProtectDbHandler(context.applicationContext).also { instance = it }
    }
}
