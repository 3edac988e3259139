package com.zenmebex.android.util

import android.annotation.SuppressLint
import android.webkit.WebView

object WebViews {
    /** Loads the page with scripts, storage and media playback enabled. */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun loadUrlFullFeatured(webView: WebView, url: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.loadUrl(url)
    }
}
