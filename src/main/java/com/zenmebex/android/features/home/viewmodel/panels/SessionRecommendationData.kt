/*
 * A recommendation payload for kotlinx.serialization, with snake_case keys mapped onto properties.
 */
package com.zenmebex.android.features.home.viewmodel.panels

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The key session_id fills eventId.
 */
@Serializable
data class SessionRecommendationData(
    @SerialName("session_id")
    val eventId: Long,
    @SerialName("capacity_status")
    val capacityStatus: String,
)
