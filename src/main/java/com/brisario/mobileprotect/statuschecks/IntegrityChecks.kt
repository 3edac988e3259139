package com.brisario.mobileprotect.statuschecks

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import com.brisario.mobileprotect.executeSimpleCommand
import com.brisario.mobileprotect.readProp
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import java.io.File

/**
 * Check the integrity of the Android device and process running the app.
 */
internal object IntegrityChecks {

  /**
   * "/data/local/su" appears twice; the duplicate only costs one extra exists call.
   */
  private val rootPaths = arrayOf(
    "/cache/su", "/dev/su", "/data/su", "/data/local/su", "/data/local/bin/su",
    "/data/local/xbin/su", "/data/local/su", "/sbin/su", "/system/app/Superuser.apk", "/system/bin/su",
    "/system/bin/failsafe/su", "/system/usr/we-need-root/su", "/system/sd/xbin/su", "/system/xbin/su",
    "/su/bin/su"
  )

  /**
   * Perform the device check for root and log appropriate events if such are detected.
   */
  private fun performRootStatusCheck(
    hostApplication: Application
  ) {
    if (isRoot()) {
      SdkEvent.logNewEvent(
        "ROOT_DETECTED",
        application = hostApplication,
        status = CallbackEvent.ROOT_DETECTED
      )
    }

    if (isRunningAsRoot()) {
      SdkEvent.logNewEvent(
        "RUNNING_AS_ROOT",
        application = hostApplication,
        status = CallbackEvent.RUNNING_AS_ROOT
      )
    }
  }

  /**
   * Log an event if an unlocked bootloader is detected
   * (`ro.debuggable` set to `1` or `ro.secure` set to `0`).
   */
  @JvmStatic
  fun checkUnlockedBootloader(
    hostApplication: Application
  ) {
    // Either property alone is enough; a missing property gives a value that matches neither, so
    // no event is logged.
    if (readProp("ro.debuggable") == "1" || readProp("ro.secure") == "0") {
      SdkEvent.logNewEvent(
        "UNLOCKED_BOOTLOADER_DETECTED",
        application = hostApplication,
        status = CallbackEvent.UNLOCKED_BOOTLOADER_DETECTED
      )
    }
  }

  /**
   * Tell if the device has been rooted: a known su binary exists, a magisk mount is present,
   * `which su` finds a binary, or `ro.debuggable` is `1` on a device other than a OnePlus 6T.
   */
  fun isRoot(): Boolean =
    hasSuperUserBinary()
        || findRootInMounts()
        || executeSimpleCommand(arrayOf("which", "su")).isNotBlank()
        || (readProp("ro.debuggable") == "1" && !isDeviceOnePlus6T())

  /**
   * Check if commands can be run through the su binary
   */
  private fun isRunningAsRoot(): Boolean {
    return try {
      // Runs su directly by path; any output means a root shell executed the listing, and a
      // missing binary or denied call falls to false.
      executeSimpleCommand(arrayOf("/system/bin/su", "-c", "cd / && ls")).isNotBlank()
    } catch (e: Throwable) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Detect magisk by searching for some magisk specific mount point.
   * Magisk mounts its additional data over `/system/`, which shows up in the process mounts.
   */
  private fun findRootInMounts(): Boolean {
    // A failed read is treated as empty mounts, so an unreadable file counts as no magisk rather
    // than an error.
    val mounts = runCatching {
      executeSimpleCommand(arrayOf("cat", "/proc/${Process.myPid()}/mounts"))
    }.getOrNull() ?: ""

    return mounts.contains(".magisk/block/system_root", ignoreCase = true)
  }

  /**
   * Detect the existence of known command line su executable
   */
  private fun hasSuperUserBinary(): Boolean {
    for (path in rootPaths) {
      // Each path is checked in its own try so one failing check, such as a security exception,
      // does not stop the remaining paths.
      try {
        if (File(path).exists()) {
          return true
        }
      } catch (e: Exception) {
        Log.d("MP_ANDROID", e.message ?: "")
      }
    }
    return false
  }

  /**
   * Return `true` if the device is a OnePlus 6T
   */
  private fun isDeviceOnePlus6T(): Boolean {
    val list = listOf("ONEPLUS A6010", "ONEPLUS A6013")
    if (list.isNullOrEmpty()) {
      return false
    }

    for (name in list) {
      // Prefix match so model names with suffixes after these numbers also count as this device.
      if (Build.MODEL.startsWith(name)) {
        return true
      }
    }
    return false
  }

  @JvmStatic
  fun initialize(hostApplication: Application) {
    // Root checks run before the emulator check, so their events are logged even if the emulator
    // check then crashes the app.
    IntegrityChecks.performRootStatusCheck(hostApplication)
    EmulatorCheck.performEmulatorCheck(hostApplication)
  }
}
