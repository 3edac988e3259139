/*
 * Builds an OAuthProvider from JSON with Gson and checks its getters, including that a blank logo
 * URL yields null.
 */
package com.zenmebex.android.data.configuration

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OAuthProviderTest {
    /**
     * Only logo_url varies, so the last part of the comparison isolates how a single space in that
     * field is treated.
     */
    private fun provider(logo: String) = Gson().fromJson("""{"id": 1, "name": "Hub", "client_id": "c",
        "authentication_url": "https://hub.test/auth", "authorization_url": "https://hub.test/authorize", "logo_url": "$logo"}""",
        OAuthProvider::class.java)

    @Test
    fun givesItsUris() {
        val provider = provider("https://hub.test/logo.png")
        assertEquals("https://hub.test/auth https://hub.test/authorize https://hub.test/logo.png c null",
            "${provider.getAuthenticationUrl()} ${provider.getAuthorizationUrl()} ${provider.getLogoUrl()} ${provider.clientId} ${provider(" ").getLogoUrl()}")
    }
}
