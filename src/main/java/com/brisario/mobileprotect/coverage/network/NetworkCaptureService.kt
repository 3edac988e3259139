/*
 * Reports outbound requests as URL_ACCESSED SDK events. logRequest checks the reporting switch and
 * skips bare site-local IP addresses and hosts that match the ignore pattern. It then logs the
 * event and stores the request in a shared deque, so an equal request is not logged again.
 */
package com.brisario.mobileprotect.coverage.network

import android.os.Build
import android.util.Patterns
import com.brisario.mobileprotect.IndividualConfig
import com.brisario.mobileprotect.MobileProtect
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.dequeLimiter
import com.brisario.mobileprotect.model.SdkEvent
import android.net.InetAddresses
import java.net.InetAddress

object NetworkCaptureService {

    private val domainsToIgnore = Regex(
        listOf(
            "mobile-protect-api.securetheorem.com",
            "mobile-protect-eu2v7j53ra-uc.a.run.app"
        ).joinToString("|", "(?i)")
    )

    private val individualConfig: IndividualConfig?
        get() = MobileProtect._config?.individualConfigMap?.get(MobileProtectConfig.COVERAGE_METRICS)

    /**
     * With no config loaded, nothing is reported; with a config, a missing coverage-metrics entry
     * counts as enabled.
     */
    private val shouldReport: Boolean
        get() = MobileProtect._config != null && (individualConfig == null || individualConfig?.isEnabled == true)

    private val limitedDeque: ArrayDeque<RequestData> by dequeLimiter(100)

    fun logRequest(requestData: RequestData) {
        if (shouldReport && requestData !in limitedDeque) {

            val url = requestData.url
            if (isIpValid(url)) {
                try {
                    if (InetAddress.getByName(url).isSiteLocalAddress) return
                } catch (_: Throwable) {
                }
            }

            if (!domainsToIgnore.containsMatchIn(url)) {
                SdkEvent.logNewEvent(
                    "URL_ACCESSED",
                    requestData.toEventContextMap(),
                    MobileProtect._hostApplication
                )
                // Only logged requests are stored, so a filtered request is checked again next
                // time.
                limitedDeque += requestData
            }
        }
    }

    /**
     * This applies the same filtering as logRequest around a block; because it is inline, the
     * site-local return leaves this function without running block.
     */
    private inline fun dedupeAndFilter(requestData: RequestData?, block: () -> Unit) {
        requestData?.also { requestData ->
            if (requestData !in limitedDeque) {
                val url = requestData.url
                if (isIpValid(url)) {
                    try {
                        if (InetAddress.getByName(url).isSiteLocalAddress) return
                    } catch (_: Throwable) {
                    }
                }

                if (!domainsToIgnore.containsMatchIn(url)) {
                    block()
                    limitedDeque += requestData
                }
            }
        }
    }

    /**
     * API 29 and later use InetAddresses; older versions fall back to the Patterns regex.
     */
    private fun isIpValid(ip: String): Boolean = if (Build.VERSION.SDK_INT >= 29) {
        InetAddresses.isNumericAddress(ip)
    } else {
        Patterns.IP_ADDRESS.matcher(ip).matches()
    }
}
