package com.session.core.dialog

import com.garraria.Dimens
import com.garraria.shorts.LPL

/**
 * left and right stay null unless set; side has its own default.
 */
class DialogBuilderLayout(
    var height:Int = LPL.WRAP,
    var top:Int = 0,
    var bottom:Int = 0,
    var side: Int = Dimens.d16,
    var left:Int? = null,
    var right:Int? = null
)
