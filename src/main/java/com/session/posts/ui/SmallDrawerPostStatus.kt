/*
 * Drawer row that builds a status label in setData and then draws it inside a grey rounded frame,
 * inset Dimens.f16 from the left.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.garraria.Dimens
import com.garraria.Paints

/**
 * The moderation status of a cheque post, as a label in a rounded frame.
 */
class SmallDrawerPostStatus(parent: UIItemSmall) : DataItemSmallDrawer(parent) {

    private val pad = Dimens.d10
    private var slStatus: StaticLayout? = null

    fun setData(name: String) {
        slStatus = Paints.GetSL(name, "OpenSans-SemiBold.ttf", 12, 0xFF666666.toInt())
    }

    /**
     * Before setData there is no layout, so the height is just Dimens.d12 and draw paints nothing.
     */
    override fun calculateHeight(width: Int): Int = (slStatus?.height ?: 0) + Dimens.d12

    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        val sl = slStatus ?: return
        // The frame is the text width plus pad on each side, and the text height plus Dimens.f6
        // above and below. The text is then drawn at the frame's left plus pad, Dimens.f6 down.
        Paints.RectF.set(Dimens.f16, 0f, Dimens.f16 + sl.width + pad * 2, sl.height + Dimens.f12)
        Paints.FillPaint.color = Color.rgb(0xEE, 0xEE, 0xEE)
        canvas.drawRoundRect(Paints.RectF, Dimens.f6, Dimens.f6, Paints.FillPaint)
        canvas.save()
        canvas.translate(Dimens.f16 + pad, Dimens.f6)
        sl.draw(canvas)
        canvas.restore()
    }
}
