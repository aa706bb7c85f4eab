package com.session.core.ui.shell

import android.view.View
import com.garraria.Dimens

/**
 * One icon of the shell's top bar: a resource image by name (or a drawable id), or a custom view,
 * and the action run on tap.
 */
class DataShellIcon(val icon: String?, val iconRes: Int, val action: (View) -> Unit) {

    constructor(icon: String, action: (View) -> Unit) : this(icon, 0, action)

    constructor(iconRes: Int, action: (View) -> Unit) : this(null, iconRes, action)

    var iconSize: Int = Dimens.d20
        @JvmName("setIconSizeValue") set

    var svgColor: Int? = null
        @JvmName("setSvgColorValue") set

    var svgScale: Double = 2.0

    /**
     * Shown instead of the image when set.
     */
    var view: View? = null

    var placement: IconPlacement = IconPlacement.Right

    /**
     * Storage of the counter drawn as a badge over the icon.
     */
    var storageCounterId: Int? = null

    fun setIconSize(size: Int): DataShellIcon {
        iconSize = size
        return this
    }

    fun setSvgColor(color: Int?): DataShellIcon {
        svgColor = color
        return this
    }
}
