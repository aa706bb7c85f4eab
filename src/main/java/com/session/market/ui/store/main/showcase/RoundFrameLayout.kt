/*
 * A RelativeLayout that clips its children to its outline over a white rounded background, then
 * paints the shared rounded grid decoration on top once the children are drawn.
 */
package com.session.market.ui.store.main.showcase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RelativeLayout
import com.session.core.AppConstKt.drawGridRound
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.AppConstKt.roundGridConst
import com.garraria.DrawableUtils

class RoundFrameLayout(context: Context): RelativeLayout(context){
    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, roundGridConst))
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the grid decoration lands above them; swapping these two
        // calls would let children cover it.
        super.dispatchDraw(canvas)
        drawGridRound(canvas, this)
    }

}
