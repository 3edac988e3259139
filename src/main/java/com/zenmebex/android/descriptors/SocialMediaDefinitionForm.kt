/*
 * Serializable record of one social media entry, with a label, a changeable value, a type and an
 * optional placeholder.
 */
package com.zenmebex.android.descriptors

import kotlinx.serialization.Serializable

@Serializable
data class SocialMediaDefinitionForm(val label: String, var value: String?, val type: String, val placeholder: String?)
