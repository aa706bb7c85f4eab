package com.garraria.recycle

import android.content.Context
import android.view.View
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * An empty row of a list, height px high, filled with color (0: transparent); it takes a whole
 * row of a grid. cellId tells apart spaces of a list that shows several.
 */
class DataItemSpace(private val cellId: Int, val height: Int, val color: Int) : IListRequest.ListItem, IListRequest.HeaderItem {

    @JvmOverloads
    constructor(height: Int, color: Int = 0) : this(0, height, color)

    companion object {
        init {
            ListVisualizer.Register(DataItemSpace::class.java) { UIItemSpace(it) }
        }
    }

    override fun getId() = 31 * cellId + DataItemSpace::class.java.name.hashCode()
    override fun getModifyId() = 31 * height + color
    override fun isHeader() = true

    private class UIItemSpace(context: Context) : View(context), ListVisualizer.DataView<DataItemSpace> {
        private var space = 0

        override fun setData(position: Int, data: DataItemSpace) {
            space = data.height
            setBackgroundColor(data.color)
            requestLayout()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), space)
        }
    }
}
