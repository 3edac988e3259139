package com.brisario.mobileprotect.protection

import android.app.Application
import android.util.Log
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.SdkEvent

object DynamicObfuscation : ProtectionItem() {
    override fun getProtectionItem() = MobileProtectConfig.DYNAMIC_OBFUSCATION

    private var appContext: Application? = null

    private var nativeCallback: NativeCallback? = null
    public fun setNativeCallback(callback: NativeCallback?) {
        nativeCallback = callback
    }

    fun initialize(appContext: Application, mpConfig: MobileProtectConfig) {
        // Stored before the enabled check, so events can be logged once native code calls back.
        this.appContext = appContext
        val individualConfig = mpConfig.individualConfigMap[MobileProtectConfig.DYNAMIC_OBFUSCATION]
        // A missing entry leaves the library unloaded.
        if (individualConfig?.isEnabled == true) {
            try {
                System.loadLibrary("MobileProtect")
                nativeInitialize(shouldBlock)
            } catch (t: Throwable) {
                // Load or init failures are logged, not rethrown.
                Log.e("MP_ANDROID", "Failed to initialize native MP library ${t.stackTraceToString()}")
            }
        }
    }

    private external fun nativeInitialize(shouldBlock: Boolean)

    // Invoked from the native library
    @JvmStatic
    private fun onNativeMessage(eventValue: Int, message: String) {
        // An unknown value throws here, so the callback below is skipped; CHECK_IN(0) logs nothing
        // but still reaches the callback.
        val event = DetectionEvent.fromInt(eventValue)
        when (event) {
            DetectionEvent.CODE_INTEGRITY_VIOLATION ->
                SdkEvent.logNewEvent("TAMPERING_ATTEMPT_DETECTED",
                    null, appContext)
            DetectionEvent.ART_HOOK_DETECTED ->
                SdkEvent.logNewEvent("TAMPERING_ATTEMPT_DETECTED",
                    null, appContext)
            DetectionEvent.FRIDA_TRACE_DETECTED ->
                SdkEvent.logNewEvent("TAMPERING_ATTEMPT_DETECTED",
                    null, appContext)
            else -> {}
        }

        nativeCallback?.onNativeMessage(eventValue, message)
    }

    enum class DetectionEvent(val value: Int) {
        CHECK_IN(0),
        CODE_INTEGRITY_VIOLATION(1),
        ART_HOOK_DETECTED(2),
        FRIDA_TRACE_DETECTED(3);

        companion object {
            fun fromInt(value: Int): DetectionEvent {
                return values().find { it.value == value }
                    ?: throw IllegalArgumentException("Unknown DetectionEvent value: $value")
            }
        }
    }
}
