package com.zenmebex.android.data.mappings

/**
 * The records stored with a record, by record class. Declared in Kotlin so that records can
 * override it as a property.
 */
interface AssociatedRecords {
    /**
     * Null stands for no associated records.
     */
    val associatedRecords: Map<Class<out IJsonRecord>, List<IJsonRecord>>?
}

/**
 * A record that stands alone, with no associated records.
 */
abstract class EntityJsonRecord : IJsonRecord {
    /**
     * Always null here, never an empty map.
     */
    override val associatedRecords: Map<Class<out IJsonRecord>, List<IJsonRecord>>?
        get() = null
}
