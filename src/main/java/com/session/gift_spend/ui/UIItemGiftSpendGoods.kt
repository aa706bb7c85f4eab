/*
 * Draws one goods card as a rounded white tile with elevation, showing a 4:3 image on top and a
 * two-style text block below, and opens the goods route when tapped. setData builds the image
 * request (or a placeholder) and the text layout. onMeasure sizes the card from the width plus
 * that layout's height, and onDraw paints both. Because slName is lateinit, setData must run
 * before measure or draw.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.session.core.utils.black
import com.session.core.utils.gray
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.Paints
import com.garraria.chars
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int
import com.garraria.updater.string

internal class UIItemGiftSpendGoods(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context) {
    /**
     * Loads the URL or placeholder chosen in setData; onDraw reads its bitmap, which stays null
     * until something is available.
     */
    private val getter = BitmapPaintGetter(this)
    private lateinit var slName: StaticLayoutWrapper

    init {
        background = DrawableUtils.Round(Color.WHITE, Dimens.f5)
        elevationSafe(Dimens.f4)
        setClipToOutlineSafe(true)

        // The id is read when the tap happens, not captured here, so the route follows whatever
        // data was bound last.
        click { "/goods/${data.int("id")}".runUrl() }
    }

    override fun onDraw(canvas: Canvas) {
        getter.bitmap?.let { bitmap ->
            Paints.Rect.setWH(0, 0, measuredWidth, measuredWidth * 3 / 4)
            ImageDrawer.DrawImage(canvas, bitmap, Paints.Rect, false)
        }

        // With the height from onMeasure this resolves to imageHeight + topPaddingConst, so the
        // text sits one top padding below the image and ends topPaddingConst + bottomPaddingConst
        // above the card's bottom.
        val top = measuredHeight - topPaddingConst - slName.height - bottomPaddingConst
        slName.draw(canvas, sidePaddingConst, top, slName.height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The card height is image height, then a top gap, the text block, another top padding and
        // the bottom padding; e.g. width 400 with a 60 px text block gives 300 + 60 + 2 * top +
        // bottom.
        val height = getMeasureSize(widthMeasureSpec) * 3 / 4 + topPaddingConst + slName.height + topPaddingConst + bottomPaddingConst
        super.onMeasure(widthMeasureSpec, getMeasureSpec(height))
    }

    override fun setData(data: DataItemDynamic) {
        val name = data.string("name").orEmpty()
        val image = data.string("image")
        if (image != null) getter.setUrl(createImageUrl(image, ImageQualitySettings.TWO_TILES_4x3_PRESET))
        else getter.setPlaceholder(name)

        val cs = chars()
        cs.size(16).black().medium()
        cs.text(name)
        cs.space(Dimens.d5)
        cs.size(14).gray().regular()
        cs.text("gift_business_page_kick_value_quantity".str).text(": ")
        cs.text(data.string("quantity")).text(" ")
        cs.text("entity_short".str)
        // The layout is built here, before measure, so its width comes from futureWidth minus side
        // padding on both sides, and its height then feeds onMeasure.
        slName = Paints.GetSL(cs, futureWidth - sidePaddingConst * 2, "OpenSans-Regular.ttf", 16, Color.BLACK).wrap()
    }

    companion object {
        private val topPaddingConst = Dimens.d8
        private val sidePaddingConst = topPaddingConst
        private val bottomPaddingConst = Dimens.d5
    }
}
