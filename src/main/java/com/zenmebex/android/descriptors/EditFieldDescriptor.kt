package com.zenmebex.android.descriptors

import android.os.Bundle

/**
 * A field that edits the value of its column; getFieldValue gives the value entered.
 */
abstract class EditFieldDescriptor(columnName: String, viewGroupId: Int) : FieldDescriptor(columnName, viewGroupId) {
    /**
     * By default a field keeps no state across recreation.
     */
    open fun onSaveInstanceState(savedInstanceState: Bundle?) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}

    /**
     * The non-null value entered, which is stored in the field's column.
     */
    abstract fun getFieldValue(): Any
}
