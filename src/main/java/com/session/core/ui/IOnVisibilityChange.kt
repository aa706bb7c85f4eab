/*
 * Keeps a listener in a view tag under a private id and, when asked, calls it with the view's
 * current visibility.
 */
package com.session.core.ui

import android.view.View
import com.garraria.EventsUtils

private val tagOnVisibilityChange = EventsUtils.Id("IOnVisibilityChange_listener")

/**
 * A view that tells a listener when its visibility is set.
 */
interface IOnVisibilityChange {

    // Passing null clears the listener; on an implementer that is not a View, this does nothing.
    fun setOnVisibilityChange(listener: ((Int) -> Unit)?) {
        (this as? View)?.setTag(tagOnVisibilityChange, listener)
    }

    fun performVisibilityChangeListener() {
        val view = this as? View ?: return
        @Suppress("UNCHECKED_CAST")
        (view.getTag(tagOnVisibilityChange) as? (Int) -> Unit)?.invoke(view.visibility)
    }
}
