package com.zenmebex.android

/**
 * Constants are inlined where they are read, so changing one means recompiling the callers.
 */
object Config {
    /** Release builds talk to the hosts the data names, unchanged. */
    const val PRODUCTION = true
}
