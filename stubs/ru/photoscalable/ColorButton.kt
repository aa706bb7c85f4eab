// Stand-in for photoscalable's ColorButton: holds the colour its buttons are drawn in, which the app sets at start.
package ru.photoscalable

object ColorButton {
    @JvmStatic
    var Color: Int = android.graphics.Color.BLACK
}
