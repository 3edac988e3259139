/*
 * Detects whether the app is running on an emulator and reports it through the SDK event log.
 * IntegrityChecks.initialize calls performEmulatorCheck after the root check. The check runs
 * isEmulator, a chain of Build property and file tests. On a match it logs EMULATOR_DETECTED, also
 * logs EMULATOR_BLOCKED when the inherited shouldBlock flag is set, and then hands the decision to
 * CrashHelper.
 */
package com.brisario.mobileprotect.statuschecks

import android.app.Application
import android.os.Build
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.protection.CrashHelper
import com.brisario.mobileprotect.protection.ProtectionItem
import java.io.File
import java.util.Locale

/**
 * Check if the app is currently running on an Android emulator
 */
internal object EmulatorCheck: ProtectionItem() {

  /**
   * This key identifies the emulator item to CrashHelper.
   */
  override fun getProtectionItem(): String {
    return MobileProtectConfig.EMULATOR_PROTECTION
  }

  /**
   * Perform the check, log the matching events and crash if blocking is enabled
   */
  @JvmStatic
  fun performEmulatorCheck(
    hostApplication: Application
  ) {
    if (isEmulator()) {
      SdkEvent.logNewEvent(
        "EMULATOR_DETECTED",
        application = hostApplication,
        status = CallbackEvent.EMULATOR_PROTECTION
      )
      // Blocking adds a second event but does not skip the detection event, so a blocked device
      // logs both.
      if (shouldBlock) {
        SdkEvent.logNewEvent(
          "EMULATOR_BLOCKED",
          application = hostApplication,
          status = CallbackEvent.EMULATOR_PROTECTION
        )
      }
      // This call runs on every detection, blocked or not. The shouldBlock flag is passed as
      // crashIfStatusNotApproved rather than guarding the call.
      CrashHelper.crashIfNeeded(
        protectionItem = getProtectionItem(),
        crashIfStatusNotApproved = shouldBlock
      )
    }
  }

  /**
   * Return true if the current device is a known emulator.
   */
  private fun isEmulator(): Boolean {
    // The conditions are ORed and short-circuit, so the first hit returns true. The two file
    // lookups run only after every Build test has failed. Brand and device must both start with
    // "generic" to match. Locale.ROOT keeps the lowercasing independent of the device language, so
    // "NOX" becomes "nox".
    return (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || Build.FINGERPRINT.run {
      // A fingerprint starting with "generic" or "unknown" matches on its own, with no other field
      // needed.
      startsWith("generic") ||
          startsWith("unknown")
    }
        || Build.PRODUCT.contains("emulator")
        || Build.MODEL.contains("Emulator")
        || Build.PRODUCT.contains("simulator")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.PRODUCT.contains("sdk_google")
        || Build.PRODUCT.contains("google_sdk")
        || Build.PRODUCT.contains("sdk")
        || Build.PRODUCT.contains("sdk_x86")
        || Build.PRODUCT.contains("sdk_gphone64_arm64")
        || Build.HARDWARE.contains("goldfish")
        || Build.HARDWARE.contains("ranchu")
        || Build.MANUFACTURER.contains("Genymotion")
        || Build.HARDWARE.contains("vbox86")
        || Build.PRODUCT.contains("vbox86p")
        || Build.MODEL.lowercase(Locale.ROOT).contains("droid4x")
        || Build.BOARD.lowercase(Locale.ROOT).contains("nox")
        || Build.BOOTLOADER.lowercase(Locale.ROOT).contains("nox")
        || Build.HARDWARE.lowercase(Locale.ROOT).contains("nox")
        || Build.PRODUCT.lowercase(Locale.ROOT).contains("nox")
        || Build.SERIAL.lowercase(Locale.ROOT).contains("nox")
        || (Build.BRAND.contains("google") && Build.MANUFACTURER.contains("unknown"))
        || File("/storage/emulated/0/Android/data/com.bluestacks.settings").exists()
        || File("/storage/emulated/0/Android/data/com.bluestacks.home").exists()
  }

}
