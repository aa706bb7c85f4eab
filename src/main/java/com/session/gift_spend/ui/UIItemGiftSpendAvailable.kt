/*
 * Draws a row with a square gift image centered horizontally near the top and the available gift's
 * name centered below it. setData starts loading the image URL through the BitmapPaintGetter and
 * builds a centered text layout. onMeasure and onDraw both read that layout, so setData must run
 * before the first measure or draw; otherwise the lateinit slName access throws.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.displayWidth
import com.session.core.extensions.measureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.Dimens
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.Paints
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

class UIItemGiftSpendAvailable(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context) {

    companion object {
        private val paddingTopConst = Dimens.d10
        private val sizeImageConst = Dimens.d100
        private val paddingTopTextConst = Dimens.d15
        private val paddingSideTextConst = Dimens.d50
    }

    private val getter = BitmapPaintGetter(this)
    private lateinit var slName: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(-1)
        // Until the getter has a bitmap, the image step is skipped while the name still draws at
        // its fixed offset.
        getter.bitmap?.let { bitmap ->
            Paints.Rect.also { rect ->
                rect.setWH(
                    (measuredWidth - sizeImageConst) / 2,
                    paddingTopConst,
                    sizeImageConst,
                    sizeImageConst
                )
                ImageDrawer.DrawImage(canvas, bitmap, rect, false)
            }
        }

        slName.draw(
            canvas,
            measuredWidth / 2,
            paddingTopConst + sizeImageConst + paddingTopTextConst
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int, heightMeasureSpec: Int
    ) {
        // Height is top padding + image size + text gap + text height. Only the height spec is
        // replaced, and the incoming width spec passes through.
        val h = paddingTopConst + sizeImageConst + paddingTopTextConst + slName.height

        super.onMeasure(
            widthMeasureSpec,
            h.measureSpec
        )
    }

    override fun setData(data: DataItemDynamic) {
        getter.setUrl(data.string("gift", "available", "image") ?: "")
        slName = Paints.GetSL(
            data.string("gift", "available", "name") ?: "",
            displayWidth - paddingSideTextConst * 2,
            Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 18, -10404866
        ).wrap()
    }

}
