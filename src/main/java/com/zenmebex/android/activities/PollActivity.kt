/*
 * Builds a poll address from the launch extras, opens it in a Custom Tab tinted with the
 * gathering's toolbar color, and finishes at once, so the activity itself is never left on screen.
 */
package com.zenmebex.android.activities

import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri

class PollActivity : FeatureActivity("polls", true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pollUrl: Uri? = if (intent.extras == null) {
            null
        } else {
            // A poll_uuid wins over poll_link: it fills the ':uuid' placeholder, so a template
            // ending in '/polls/:uuid' with uuid 42 yields '/polls/42'.
            val pollUuid = intent.extras?.getString("poll_uuid")
            if (pollUuid != null) {
                activeGathering.pollServiceUrlTemplate.replace(":uuid", pollUuid).toUri()
            } else {
                intent.extras?.getString("poll_link")?.toUri()
            }
        }

        if (pollUrl != null) {
            val customTabColors = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(gatheringDesign.colors.getColor("toolbar"))
                .build()
            val customTabsIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(customTabColors)
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true)
                .build()
            customTabsIntent.launchUrl(this, pollUrl)
        }
        // Runs even when no URL was found, so the activity then closes without showing anything.
        finish()
    }

}
