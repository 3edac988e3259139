package com.brisario.mobileprotect

/**
 * Per protection settings, keyed by the constants below.
 */
class MobileProtectConfig(val individualConfigMap: Map<String, IndividualConfig>) {
    /**
     * A protection missing from the map has no config, so its shouldBlock reads false.
     */
    companion object {
        const val COVERAGE_METRICS = "COVERAGE_METRICS"
        const val DYNAMIC_OBFUSCATION = "DYNAMIC_OBFUSCATION"
        const val EMULATOR_PROTECTION = "EMULATOR_PROTECTION"
    }
}
