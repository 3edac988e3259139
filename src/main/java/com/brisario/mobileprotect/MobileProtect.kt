package com.brisario.mobileprotect

import android.app.Application
import com.brisario.mobileprotect.protection.DynamicObfuscation
import com.brisario.mobileprotect.statuschecks.IntegrityChecks

object MobileProtect {
    /**
     * Null until start is called, so every shouldBlock reads false until then.
     */
    var _config: MobileProtectConfig? = null
    var _hostApplication: Application? = null

    /**
     * Called by the host app, usually from Application.onCreate. The bootloader and root checks run
     * before the emulator check, which may crash the app when blocking is configured.
     */
    fun start(hostApplication: Application, config: MobileProtectConfig) {
        // These are stored before any check runs, because shouldBlock and closeEventStore read
        // them.
        _config = config
        _hostApplication = hostApplication
        IntegrityChecks.checkUnlockedBootloader(hostApplication)
        IntegrityChecks.initialize(hostApplication)
        DynamicObfuscation.initialize(hostApplication, config)
    }
}
