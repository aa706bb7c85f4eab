/*
 * Quotation view whose coloured bar is drawn in onDraw. setData sets the text and the bar colour,
 * which is grey when the item gives none.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView
import com.session.posts.data.DataItemTagBlockquote
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * A quotation of a post's text, marked by a bar of its colour on the left.
 */
class UIItemTagBlockquote(context: Context) : BaseViewItem<DataItemTagBlockquote>(context) {

    private val text = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF333333.toInt())
        setPadding(Dimens.d30, Dimens.d8, Dimens.d16, Dimens.d8)
    }
    private var color = 0xFFCCCCCC.toInt()

    init {
        // ViewGroups skip onDraw by default, so without this the bar would never be drawn.
        setWillNotDraw(false)
        addView(text, LPR.create(LPR.MATCH, LPR.WRAP).get())
    }

    override fun setData(data: DataItemTagBlockquote) {
        text.text = data.text
        color = data.color ?: 0xFFCCCCCC.toInt()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Paints.FillPaint.color = color
        // The bar runs across from Dimens.f16 to Dimens.f16 + Dimens.f4, and down from Dimens.f8
        // below the top to Dimens.d8 above the bottom. The text's left padding of Dimens.d30 keeps
        // it clear of the bar.
        canvas.drawRect(Dimens.f16, Dimens.f8, Dimens.f16 + Dimens.f4, (measuredHeight - Dimens.d8).toFloat(), Paints.FillPaint)
    }
}
