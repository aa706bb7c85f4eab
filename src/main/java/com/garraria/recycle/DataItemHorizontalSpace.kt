/*
 * Registers a View factory for this item with ListVisualizer. The view measures itself at the
 * item's width and takes its height from the parent's measure spec.
 */
package com.garraria.recycle

import android.content.Context
import android.view.View
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * An empty item of a horizontal list, width px wide.
 */
class DataItemHorizontalSpace(val width: Int) : IListRequest.ListItem {

    companion object {
        /**
         * Runs during the class's static initialization, so the registration happens once, before
         * the first instance is used.
         */
        init {
            ListVisualizer.Register(DataItemHorizontalSpace::class.java) { UIItemHorizontalSpace(it) }
        }
    }

    /**
     * Every instance has the same id; getModifyId tells them apart by width.
     */
    override fun getId() = DataItemHorizontalSpace::class.java.name.hashCode()
    override fun getModifyId() = width

    private class UIItemHorizontalSpace(context: Context) : View(context), ListVisualizer.DataView<DataItemHorizontalSpace> {
        private var space = 0

        override fun setData(position: Int, data: DataItemHorizontalSpace) {
            space = data.width
            requestLayout()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // getSize ignores the spec mode, so an UNSPECIFIED height gives whatever size that
            // spec carries.
            setMeasuredDimension(space, MeasureSpec.getSize(heightMeasureSpec))
        }
    }
}
