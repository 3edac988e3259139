/*
 * Edit field descriptor whose view is inflated from viewLayoutId; passing false leaves attaching
 * it to the parent up to the caller.
 */
package com.zenmebex.android.descriptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class SimpleEditFieldDescriptor(
    columnName: String,
    private val viewLayoutId: Int,
    viewGroupId: Int
) : EditFieldDescriptor(columnName, viewGroupId) {
    override fun createView(inflater: LayoutInflater, viewGroup: ViewGroup): View {
        return inflater.inflate(viewLayoutId, viewGroup, false)
    }
}
