package com.zenmebex.android.data.configuration

import java.net.URI

class OAuthProvider {
  var id: Int = -1
  lateinit var name: String
    internal set
  internal lateinit var client_id: String
  val clientId: String get() = client_id
  internal var authentication_url: String? = null
  internal var authorization_url: String? = null
  internal var logo_url: String? = null

  /**
   * Throws if the URL was never set or is not a valid URI; unlike the logo, there is no null
   * fallback.
   */
  fun getAuthenticationUrl(): URI = URI(authentication_url)
  fun getAuthorizationUrl(): URI = URI(authorization_url)
  // Null when no logo URL is set or it is blank.
  fun getLogoUrl(): URI? = logo_url?.takeUnless(String::isBlank)?.let(::URI)
}
