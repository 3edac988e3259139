package com.brisario.mobileprotect.protection

import com.brisario.mobileprotect.MobileProtect

/**
 * A protection with its own entry in the config's individualConfigMap.
 */
abstract class ProtectionItem {
    /**
     * Must be a key of MobileProtectConfig's map, such as EMULATOR_PROTECTION, or blocking is
     * never on.
     */
    abstract fun getProtectionItem(): String

    /**
     * True only when the item's config asks for blocking.
     */
    val shouldBlock: Boolean
        get() = MobileProtect._config?.individualConfigMap?.get(getProtectionItem())?.shouldBlock == true
}
