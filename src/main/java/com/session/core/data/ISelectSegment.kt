package com.session.core.data

/** Told when a segment of a DataItemSegment is tapped. */
interface ISelectSegment {
    fun onSelect(index: Int, isSelected: Boolean, data: DataItemSegment)
}
