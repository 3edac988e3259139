package com.brisario.mobileprotect.protection

/**
 * Receives every message of the native library.
 */
fun interface NativeCallback {
    /**
     * A fun interface, so a Kotlin lambda can be passed where a NativeCallback is expected.
     */
    fun onNativeMessage(eventValue: Int, message: String)
}
