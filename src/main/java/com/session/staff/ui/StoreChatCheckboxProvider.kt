/*
 * Creates a horizontally centered checkbox item and adds it to edit.linear with margins. It hides
 * the item before returning it.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import com.session.core.extensions.gone
import com.session.core.ui.UIItemCheck
import com.garraria.Dimens
import com.garraria.shorts.LPL

class StoreChatCheckboxProvider(private val context: Context, private val edit: UIScreenEmployeeEdit): () -> UIItemCheck {
    override fun invoke(): UIItemCheck {
        val check = UIItemCheck(context)
        check.setGravity(Gravity.CENTER_HORIZONTAL)
        edit.linear.addView(check, LPL.createMW().margins(Dimens.d20, Dimens.d10, Dimens.d16, 0).get())
        // It is hidden after being added, so it keeps its place in the layout order and only needs
        // to be made visible later.
        check.gone()
        return check
    }
}
