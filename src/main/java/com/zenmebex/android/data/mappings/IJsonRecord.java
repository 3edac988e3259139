package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

/**
 * A record read from a server resource's JSON, stored as one provider row. Java, so that Kotlin
 * records may take the parameters as nullable or not.
 */
public interface IJsonRecord extends AssociatedRecords {
    /**
     * Returns the values of the provider row stored for this record.
     */
    ContentValues toContentValues(Resources resources, Gathering gathering);
}
