package com.brisario.mobileprotect

/**
 * Settings of one protection: whether it runs, and whether a detection blocks the app.
 */
class IndividualConfig(val isEnabled: Boolean, val shouldBlock: Boolean = false)
