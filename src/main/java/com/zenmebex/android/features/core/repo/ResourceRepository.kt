package com.zenmebex.android.features.core.repo

import android.content.ContentResolver
import android.database.ContentObserver
import com.zenmebex.android.data.configuration.Gathering

/**
 * Reads one kind of item of a gathering from its provider. onUpdate registers a callback for
 * changes and returns the function that stops it.
 */
abstract class ResourceRepository<T> {
    abstract val gathering: Gathering
    abstract val contentResolver: ContentResolver

    abstract fun onUpdate(callback: () -> Unit): () -> Unit

    abstract fun onUpdate(item: T, callback: () -> Unit): () -> Unit

    /**
     * With no handler, the callback runs on whichever thread delivers the change, not the main
     * thread.
     */
    fun contentObserver(callback: () -> Unit) = Observer(callback)

    /**
     * Calls the callback on every change until onDestroy.
     */
    class Observer(private var callback: (() -> Unit)?) : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            // Null after onDestroy, so changes delivered later are ignored.
            callback?.invoke()
        }

        fun onDestroy() {
            callback = null
        }
    }
}
