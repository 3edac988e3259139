/*
 * Kinds of detection the library reports to the host app's callback.
 */
package com.brisario.mobileprotect.model

enum class CallbackEvent {
    EMULATOR_PROTECTION,
    ROOT_DETECTED,
    RUNNING_AS_ROOT,
    UNLOCKED_BOOTLOADER_DETECTED
}
