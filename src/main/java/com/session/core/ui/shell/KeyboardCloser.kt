package com.session.core.ui.shell

import android.view.View
import com.garraria.EventsUtils

internal val tagExcludeKeyboardCloser = EventsUtils.Id("tagExcludeKeyboardCloser")

/**
 * Touches on this view no longer close the keyboard.
 */
fun View.setExcludeKeyboardCloser() {
    setTag(tagExcludeKeyboardCloser, true)
}

/**
 * True when the view, or a parent of it, must not close the keyboard when touched.
 */
internal fun View.isExcludedFromKeyboardCloser(): Boolean {
    var v: View? = this
    while (v != null) {
        if (v.getTag(tagExcludeKeyboardCloser) == true) return true
        if ((v as? IKeyboardCloserExcludeView)?.isExcluded() == true) return true
        v = v.parent as? View
    }
    return false
}
