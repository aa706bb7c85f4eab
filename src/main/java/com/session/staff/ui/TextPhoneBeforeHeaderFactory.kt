/*
 * Each invocation returns a new centered label with a rounded background and the black text style;
 * as a plain function type, the factory can be passed wherever a view-producing lambda is
 * expected.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.Dimens

internal class TextPhoneBeforeHeaderFactory(private val context: Context) : () -> TextView {
    override fun invoke(): TextView {
        val view = TextView(context)
        PaintsSessia.SetBlack(view, 17)
        view.setBackgroundSafe(DrawableUtils.Round(-0xa0501, Dimens.f5))
        view.setPadding(0, Dimens.d10, 0, Dimens.d8)
        view.gravity = Gravity.CENTER_HORIZONTAL
        return view
    }
}
