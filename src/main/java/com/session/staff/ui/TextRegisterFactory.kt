/*
 * Each call creates a new hidden gradient button labelled from the register_user string, whose
 * click delegates to the owning edit screen's openRegisterScreen; the caller decides when to show
 * it.
 */
package com.session.staff.ui

import android.content.Context

import com.session.core.UIButtonGradientSmallSmall
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getStr

internal class TextRegisterFactory(
    private val context: Context,
    private val edit: UIScreenEmployeeEdit,
) : () -> UIButtonGradientSmallSmall {

    override fun invoke(): UIButtonGradientSmallSmall {
        val text = UIButtonGradientSmallSmall(context)
        text.gone()
        text.text = getStr("register_user")
        text.click {
            edit.openRegisterScreen()
        }
        return text
    }
}
