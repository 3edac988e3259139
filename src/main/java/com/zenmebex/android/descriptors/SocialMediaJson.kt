package com.zenmebex.android.descriptors

import kotlinx.serialization.json.Json

/**
 * The JSON of social media fields: a list of entries; keys that a definition does not hold (a
 * display entry reads form entries) are skipped.
 */
val socialMediaJson = Json { ignoreUnknownKeys = true }
