package com.zenmebex.android.data.mappings

import com.zenmebex.android.data.IMapping

/**
 * A mapping of one record class with no associated records.
 */
abstract class SimpleMapping(override val recordClass: Class<out IJsonRecord>) : IMapping {
    /**
     * Empty, so nothing is stored along with the record.
     */
    override fun getAssociatedRecordClasses(): Array<Class<out IJsonRecord>> = emptyArray()
}
