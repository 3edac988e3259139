/*
 * Serializable pair of a required label and an optional value.
 */
package com.zenmebex.android.descriptors

import kotlinx.serialization.Serializable

@Serializable
data class SocialMediaDefinition(
    val value: String?,
    val label: String
)
