package com.brisario.mobileprotect.coverage.network

import com.brisario.mobileprotect.model.EventContext

/**
 * A request the host app makes; equal URLs are the same request.
 */
data class RequestData(val url: String) {
    /**
     * The context holds only the URL, under the key "url".
     */
    fun toEventContextMap() = EventContext(mapOf("url" to url))
}
