package com.zenmebex.android.descriptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenmebex.android.Activity
import com.zenmebex.android.data.configuration.GatheringDesign

/**
 * Shows the value of one column: createView builds the field's view for the view group with id
 * viewGroupId, bindView fills it with the column's value.
 */
abstract class FieldDescriptor(val columnName: String, val viewGroupId: Int) {
    /**
     * By default null and "" count as empty. Subclasses may widen this.
     */
    open fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    abstract fun createView(inflater: LayoutInflater, viewGroup: ViewGroup): View

    /**
     * Every parameter may be null, so implementations must handle a missing activity, design, view
     * or value.
     */
    abstract fun bindView(activity: Activity?, gatheringDesign: GatheringDesign?, view: View?, value: String?)
}
