package com.zenmebex.android.util

object Log {
    private const val TAG = "Zenmebex"

    @JvmStatic
    fun e(tag: String, message: String?) {
        android.util.Log.e(tag, message ?: "")
    }

    @JvmStatic
    fun printStackTrace(throwable: Throwable) {
        android.util.Log.e(TAG, throwable.message, throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable) = printStackTrace(throwable)
}
