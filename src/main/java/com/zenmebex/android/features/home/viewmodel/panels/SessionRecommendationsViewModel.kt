/*
 * Fetches recommended sessions for the active gathering from its remote endpoint, then loads the
 * matching events from the local event content provider and publishes them through the events
 * state flow. On creation, one coroutine runs the fetch and then the local query, so the query
 * sees the ids just fetched. The inner repository observes the gathering's event URI, and each
 * change reloads events from the last fetched recommendations without fetching again. onCleared
 * runs the unregister functions gathered at construction. The recommendations flow is private;
 * only the events flow is exposed.
 */
package com.zenmebex.android.features.home.viewmodel.panels

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zenmebex.android.Application
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.loaders.EventListLoader
import com.zenmebex.android.data.providers.EventProvider
import com.zenmebex.android.features.core.repo.ResourceRepository
import com.zenmebex.android.features.messages.viewmodel.RemoteJson as json
import com.zenmebex.android.util.CursorHelper
import com.zenmebex.android.widget.PhonePanel

import java.net.URI
import java.text.ParseException
import java.time.ZoneId
import java.time.ZonedDateTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString

class SessionRecommendationsViewModel(
    application: Application,
    private val panel: PhonePanel
) : AndroidViewModel(application) {
    private val app: Application get() = getApplication()
    private val eventsRepository = EventsRepository()
    /**
     * Registering happens while the view model is built, and the returned function is kept so
     * onCleared can remove the observer and end it.
     */
    private val cleanup = listOf(
        eventsRepository.onUpdate { viewModelScope.launch { loadEvents() } }
    )
    private val _sessionRecommendations = MutableStateFlow<List<SessionRecommendationData>>(emptyList())
    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events = _events.asStateFlow()

    init {
        // The fetch must finish before loadEvents, because loadEvents reads the ids the fetch
        // stores.
        viewModelScope.launch {
            fetchSessionRecommendations()
            loadEvents()
        }
    }

    override fun onCleared() {
        super.onCleared()
        for (unregister in cleanup) unregister()
    }

    private suspend fun fetchSessionRecommendations() {
        withContext(Dispatchers.IO) {
            val gathering = app.activeGathering ?: return@withContext
            // Falls back to 3 when any step of the settings path is missing or not an int, so
            // settings without "displayLimit" request limit=3.
            val displayLimit = runCatching {
                panel.settings.asJsonObject["displayLimit"].asJsonObject["value"].asInt
            }.getOrNull() ?: 3

            // Without a "session_recommendations" URI the argument to get is null. Any exception
            // here ends the fetch and keeps the previous recommendations.
            val response = runCatching {
                gathering.endpoint.get(
                    gathering.configuration.getResourceUri("session_recommendations")?.let {
                        val uri = Uri.parse(it.toString()).buildUpon().apply {
                            appendQueryParameter("limit", displayLimit.toString())
                        }.build()
                        URI.create(uri.toString())
                    }
                )
            }.getOrNull() ?: return@withContext

            // A non-success status also keeps the previous recommendations.
            if (!response.isSuccessful) return@withContext

            // A successful response with no body clears the recommendations. A body that fails to
            // decode keeps the previous ones.
            _sessionRecommendations.value = response.body?.string()
                ?.let { runCatching { json.decodeFromString<List<SessionRecommendationData>>(it) }.getOrNull() ?: return@withContext }
                ?: emptyList()
        }
    }

    /**
     * capacityStatus comes from the remote recommendation. All other fields come from the provider
     * row.
     */
    data class Event(
        val id: Long,
        val name: String,
        val hideTimes: Boolean,
        val capacityStatus: String,
        val startsAt: ZonedDateTime,
        val startTime: String,
        val endTime: String?,
        val speakers: List<Speaker>,
        val locationName: String?,
        val categoryTerms: String?
    ) {
        /**
         * Decoded from the row's speakers_json column, whose keys are snake_case.
         */
        @Serializable
        data class Speaker(
            @SerialName("full_name") val fullName: String,
            @SerialName("photo_url") val photoUrl: String?,
            @SerialName("organization") val organization: String?
        )
    }

    /**
     * Runs on each content change as well as at start.
     */
    internal suspend fun loadEvents() {
        val events = withContext(Dispatchers.IO) { eventsRepository.all(_sessionRecommendations.value) }
        // An empty result leaves the events already shown in place, so an empty recommendation
        // list never clears them.
        if (events.isNotEmpty()) { _events.value = events }
    }

    inner class EventsRepository : ResourceRepository<Event>() {
        override val gathering: Gathering get() = app.activeGathering
        override val contentResolver: ContentResolver get() = app.contentResolver

        override fun onUpdate(callback: () -> Unit): () -> Unit {
            // Calling the function returned below ends the observer and unregisters it, and
            // onCleared relies on this.
            val observer = contentObserver(callback)

            contentResolver.registerContentObserver(
                EventProvider.getContentUri(gathering.id),
                true,
                observer
            )

            return {
                observer.onDestroy()
                contentResolver.unregisterContentObserver(observer)
            }
        }

        /**
         * Builds one "?" per recommendation. For ids 5 and 9 the selection is "_id IN (?, ?)" with
         * arguments ["5", "9"]. Rows come back sorted by start, end, position and name, not in
         * recommendation order.
         */
        suspend fun all(sessionRecommendations: List<SessionRecommendationData>): List<Event> {
            return withContext(Dispatchers.IO) {
                // One "?" placeholder per recommended event id
                contentResolver.query(
                    EventProvider.getContentUri(gathering.id),
                    EventListLoader.EVENTS_PROJECTION,
                    "_id IN (${sessionRecommendations.joinToString { "?" }})",
                    sessionRecommendations.map { "${it.eventId}" }.toTypedArray(),
                    "events.sort_starts_at ASC, events.sort_ends_at ASC, events.position ASC, events.name ASC"
                )!!.let { cursor ->
                    val events = getEvents(cursor, sessionRecommendations)
                    cursor.close()
                    events
                }
            }
        }

        /**
         * Single events are not observed. The returned unregister function does nothing.
         */
        override fun onUpdate(item: Event, callback: () -> Unit) = {}

        @Throws(ParseException::class)
        fun getEvents(cursor: Cursor, sessionRecommendations: List<SessionRecommendationData>): List<Event> {
            val events = ArrayList<Event>()
            val cursorHelper = CursorHelper(cursor)
            // If the gathering's time zone cannot be converted, startsAt uses the device's default
            // zone.
            val timeZone = runCatching { gathering.timeZone.toZoneId() }
                .getOrNull() ?: ZoneId.systemDefault()

            while (cursor.moveToNext()) {
                val eventId = cursorHelper.getLong("_id")
                // The status comes from the first recommendation with the same id. It is "" when
                // none matches or when that recommendation's status is null.
                val capacityStatus = sessionRecommendations
                    .firstOrNull { it.eventId == eventId }
                    ?.capacityStatus ?: ""

                events.add(Event(
                    id = eventId,
                    name = cursorHelper.getString("name"),
                    hideTimes = cursorHelper.getBoolean("hide_times"),
                    capacityStatus = capacityStatus,
                    startsAt = cursorHelper.getInstant("starts_at").atZone(timeZone),
                    startTime = cursorHelper.getString("start_time"),
                    endTime = runCatching { cursorHelper.getString("end_time") }.getOrNull(),
                    speakers = runCatching {
                        // A missing column, a null value or malformed JSON all give an empty
                        // speaker list instead of failing the whole load.
                        json.decodeFromString<List<Event.Speaker>>(
                            cursorHelper.getString("speakers_json")!!
                        )
                    }.getOrNull() ?: emptyList(),
                    locationName = runCatching { cursorHelper.getString("location_name") }.getOrNull(),
                    categoryTerms = runCatching { cursorHelper.getString("listable_category_terms") }.getOrNull()
                ))
            }

            // Holds one Event per cursor row, in the query's sort order.
            return events
        }
    }
}
