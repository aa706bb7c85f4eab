/*
 * Shows and hides the soft keyboard for a view through the system input method manager, and does
 * nothing when that service isn't available.
 */
package com.garraria

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Opens and closes the soft keyboard for a view. */
object KeyboardUtil {
    @JvmStatic
    fun Open(view: View) {
        // showSoftInput acts on the focused view, so the view takes focus first.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun Close(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}
