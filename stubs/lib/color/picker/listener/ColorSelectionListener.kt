// Stand-in for lib.color.picker's ColorSelectionListener: told of the colour the user picked.
package lib.color.picker.listener

fun interface ColorSelectionListener {
    fun onColorSelected(color: Int)
}
