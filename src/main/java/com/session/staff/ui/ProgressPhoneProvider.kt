/*
 * Creates a plain View that starts hidden and is filled with AppConst.ColorButton. It has no
 * layout params until a parent adds it.
 */
package com.session.staff.ui

import android.content.Context
import android.view.View
import com.session.core.AppConst
import com.session.core.extensions.gone
import com.garraria.ui.Backgrounds as ViewColor

class ProgressPhoneProvider(private val context: Context): () -> View {
    override fun invoke(): View {
        val v = View(context)
        v.gone()
        ViewColor.Set(v, AppConst.ColorButton)
        return v
    }
}
