/*
 * Builds the create-community button, hidden at first, and appends it to edit.linear with side
 * margins. Its click is wired to CreateCommunityClick, and the button is returned to the caller.
 */
package com.session.staff.ui

import android.content.Context
import com.session.core.UIButtonGradientSmallSmall
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.garraria.Dimens
import com.garraria.shorts.LPL

class CreateCommunityButtonProvider(private val context: Context, private val edit: UIScreenEmployeeEdit): () -> UIButtonGradientSmallSmall {
    override fun invoke(): UIButtonGradientSmallSmall {
        val button = UIButtonGradientSmallSmall(context)
        button.gone()
        button.setText(getStr("create_community"))
        // It is appended to the end of edit.linear, so its position depends on when this provider
        // runs.
        edit.linear.addView(button, LPL.createMW().margins(Dimens.d45, Dimens.d10, Dimens.d45, 0).get())
        button.click(CreateCommunityClick)
        return button
    }
}
