package com.brisario.mobileprotect

import android.os.SystemProperties
import kotlin.properties.ReadOnlyProperty

/**
 * A deque holding at most [limit] elements: the oldest are dropped each time it is read, so an
 * element added to a full deque pushes out the oldest one before the next lookup.
 */
internal fun <T> dequeLimiter(limit: Int): ReadOnlyProperty<Any?, ArrayDeque<T>> {
    // There is one deque per delegate, and every read of the property returns this same instance.
    val deque = ArrayDeque<T>()
    return ReadOnlyProperty { _, _ ->
        while (deque.size > limit) deque.removeFirst()
        deque
    }
}

/**
 * Runs a command and returns its standard output; a command that cannot be run gives "".
 */
internal fun executeSimpleCommand(command: Array<String>): String = try {
    // Blocks until the command closes its standard output; its error stream is not read.
    Runtime.getRuntime().exec(command).inputStream.bufferedReader().use { it.readText() }
} catch (_: Exception) {
    ""
}

/**
 * A system property's value, "" when it is not set.
 */
internal fun readProp(name: String): String = SystemProperties.get(name)
