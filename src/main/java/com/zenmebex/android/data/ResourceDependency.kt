/*
 * Reads a resource's JSON with Gson, converts each record to ContentValues and bulk inserts the
 * records through the ContentResolver at the URI the mapping gives for their class. Each batch of
 * primary records is followed by one batch for every associated class the mapping names, collected
 * from the records' associatedRecords.
 */
package com.zenmebex.android.data

import android.content.ContentResolver
import android.content.res.Resources
import com.zenmebex.android.data.configuration.Gathering
import com.zenmebex.android.data.mappings.IJsonRecord
import com.google.gson.Gson
import com.google.gson.stream.JsonReader

/**
 * Stores a server resource's JSON records, and the records associated with them, in the
 * gathering's providers through the resource's mapping.
 */
class ResourceDependency(private val gathering: Gathering, private val mapping: IMapping) {
    private val gson = Gson()

    val primaryRecordClass: Class<out IJsonRecord>
        get() = mapping.recordClass

    /**
     * Reads and stores one record.
     */
    fun loadObject(reader: JsonReader, recordClass: Class<out IJsonRecord>, resources: Resources, contentResolver: ContentResolver) {
        // A single record still goes through store, so its associated records are inserted too.
        store(listOf(gson.fromJson<IJsonRecord>(reader, recordClass)), recordClass, resources, contentResolver)
    }

    /**
     * Reads a JSON array of records and stores them CHUNK_SIZE records at a time.
     */
    fun <T, ID> loadChunked(reader: JsonReader, recordClass: Class<out IJsonRecord>, resources: Resources, contentResolver: ContentResolver) {
        // Records are stored as they are read, so a large array is never held in memory all at
        // once.
        val chunk = ArrayList<IJsonRecord>(CHUNK_SIZE)
        reader.beginArray()
        while (reader.hasNext()) {
            chunk.add(gson.fromJson<IJsonRecord>(reader, recordClass))
            // Flushes a full chunk or the last partial one; for example, 250 records give inserts
            // of 100, 100 and 50, and an empty array inserts nothing.
            if (chunk.size == CHUNK_SIZE || !reader.hasNext()) {
                store(chunk, recordClass, resources, contentResolver)
                chunk.clear()
            }
        }
        reader.endArray()
    }

    private fun store(records: List<IJsonRecord>, recordClass: Class<out IJsonRecord>, resources: Resources, contentResolver: ContentResolver) {
        insert(records, recordClass, resources, contentResolver)
        for (associatedClass in mapping.getAssociatedRecordClasses()) {
            // Records with no associations of this class add nothing, so bulkInsert may receive an
            // empty array.
            insert(records.flatMap { it.associatedRecords?.get(associatedClass).orEmpty() }, associatedClass, resources, contentResolver)
        }
    }

    private fun insert(records: List<IJsonRecord>, recordClass: Class<out IJsonRecord>, resources: Resources, contentResolver: ContentResolver) {
        // The URI depends on both the record class and this gathering, so each class is sent where
        // the mapping places it for this gathering.
        contentResolver.bulkInsert(mapping.getContentUri(recordClass, gathering),
            records.map { it.toContentValues(resources, gathering) }.toTypedArray())
    }

    companion object {
        private const val CHUNK_SIZE = 100
    }
}
