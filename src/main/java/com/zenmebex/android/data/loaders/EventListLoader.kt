package com.zenmebex.android.data.loaders

/**
 * Holds no state, only the projection shared by event list queries.
 */
object EventListLoader {
    /**
     * The events columns an event list shows.
     */
    val EVENTS_PROJECTION = arrayOf(
        "_id",
        "name",
        "hide_times",
        "starts_at",
        "start_time",
        "end_time",
        "speakers_json",
        "location_name",
        "listable_category_terms"
    )
}
