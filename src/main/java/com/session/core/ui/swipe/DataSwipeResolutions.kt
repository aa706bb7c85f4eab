package com.session.core.ui.swipe

/**
 * Which swipes a screen accepts at the moment: left goes to the previous item, right to the next
 * one, top and bottom are the vertical swipes (finger up, finger down). Null means No.
 */
class DataSwipeResolutions(
    val left: EnumSwipeResolution?,
    val top: EnumSwipeResolution?,
    val right: EnumSwipeResolution?,
    val bottom: EnumSwipeResolution? = null
) {
    companion object {
        @JvmField
        val no = DataSwipeResolutions(EnumSwipeResolution.No, EnumSwipeResolution.No, EnumSwipeResolution.No, EnumSwipeResolution.No)

        /**
         * Horizontal swipes both ways, like a gallery.
         */
        @JvmField
        val gallery = DataSwipeResolutions(EnumSwipeResolution.Yes, EnumSwipeResolution.No, EnumSwipeResolution.Yes, EnumSwipeResolution.No)
    }

    fun isAllowed(direction: EnumSwipeDirection): Boolean = when (direction) {
        // The finger moving right brings the previous item from the left.
        EnumSwipeDirection.Right -> left
        EnumSwipeDirection.Left -> right
        EnumSwipeDirection.Up -> top
        EnumSwipeDirection.Down -> bottom
    } == EnumSwipeResolution.Yes
}
