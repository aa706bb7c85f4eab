package com.session.core.interfaces

import android.view.View

/**
 * A row of a settings list: its [text], the current [value] shown beside it, and what a tap on
 * it does.
 */
class DataItemSetting(
    val text: CharSequence,
    var value: String? = null,
    val listener: ((View) -> Unit)? = null
) {
    /**
     * The text, which list filters search.
     */
    override fun toString(): String = text.toString()
}
