/*
 * Each invocation returns a new centered text view that starts hidden, so the caller must make it
 * visible before its text can be seen.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.session.core.extensions.gone
import com.session.core.utils.PaintsSessia

internal class TextPhoneStatusFactory(private val context: Context) : () -> TextView {
    override fun invoke(): TextView {
        val view = TextView(context)
        view.gone()
        view.gravity = Gravity.CENTER
        PaintsSessia.SetText(view, 16, -0x2aa8bb)
        return view
    }
}
