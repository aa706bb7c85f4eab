/*
 * Dialog layout values: height defaults to wrap content and side margin to Dimens.d16, while left
 * and right stay null unless set.
 */
package com.session.core.dialog

import com.garraria.Dimens
import com.garraria.shorts.LPL

class DialogBuilderLayout(
    @JvmField var height:Int = LPL.WRAP,
    @JvmField var top:Int = 0,
    @JvmField var bottom:Int = 0,
    @JvmField var side: Int = Dimens.d16,
    @JvmField var left:Int? = null,
    @JvmField var right:Int? = null
)
