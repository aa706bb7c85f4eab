/*
 * Each call builds an accent-styled, centered title from the staff_communities string and appends
 * it to the edit screen's linear container; calling twice appends two titles.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPL

internal class TitleCommunitiesFactory(
    private val context: Context,
    private val edit: UIScreenEmployeeEdit,
) : () -> TextView {
    override fun invoke(): TextView {
        val title = TextView(context)
        PaintsSessia.SetAccent(title, 14)
        title.gravity = Gravity.CENTER_HORIZONTAL
        title.text = getStr("staff_communities")
        edit.linear.addView(title, LPL.createMW().margins(Dimens.d32, Dimens.d10, Dimens.d32, 0).get())
        // It is hidden only after being added, so its position among the container's children is
        // fixed until it is shown.
        title.gone()
        return title
    }
}
