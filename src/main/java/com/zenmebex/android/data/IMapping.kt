package com.zenmebex.android.data

import android.net.Uri
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.mappings.IJsonRecord

/**
 * Maps a server resource's records, and the records associated with them, to the content URIs
 * they are stored under.
 */
interface IMapping {
    val recordClass: Class<out IJsonRecord>

    /**
     * Classes whose records ResourceDependency also stores, taken from each record's
     * associatedRecords.
     */
    fun getAssociatedRecordClasses(): Array<Class<out IJsonRecord>>

    fun getContentUri(recordClass: Class<out IJsonRecord>, gathering: Gathering): Uri
}
