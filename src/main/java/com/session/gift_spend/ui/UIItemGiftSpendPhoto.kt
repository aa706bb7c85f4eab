/*
 * Draws the gift's header image at a 4:3 height with a scroll parallax, covered at the bottom by a
 * shadowed white shape with rounded upper corners. While attached, the view binds itself to
 * UISessionRequestRecycle and unbinds on detach. Every call to handle redraws, so onDraw re-reads
 * the visible rect and shifts the image. setData chooses either the image URL or a name
 * placeholder for the loader.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.Paints
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

internal class UIItemGiftSpendPhoto(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context), EventsUtils.EventHandler {
    private val getter = BitmapPaintGetter(this)
    private val paint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        // The shadow is centered with no offset, so the rounded white edge casts a soft shade up
        // onto the image.
        setShadowLayerSafe(Dimens.f6, 0f, 0f, Color.argb(40, 0, 0, 0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UISessionRequestRecycle.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
    }

    override fun onDraw(canvas: Canvas) {
        getter.bitmap?.let { bitmap ->
            // the image moves by half of the part scrolled out of view
            val rect = Paints.Rect
            // The rect's top grows as the view scrolls off the top; e.g. 200 px hidden gives a top
            // of 100, so the image is drawn from 100 px down.
            getLocalVisibleRect(rect)
            rect.setWH(0, rect.top / 2, measuredWidth, measuredHeight)
            ImageDrawer.DrawImage(canvas, bitmap, rect, true)
        }

        val radius = Dimens.f16
        // The rect starts radius above the bottom and is twice radius tall, so only its upper
        // rounded half lies inside the view.
        Paints.RectF.setWH(0, measuredHeight - radius, measuredWidth, radius + radius)
        canvas.drawRoundRect(Paints.RectF, radius, radius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always three quarters of the width, matching the 4x3 preset requested in
        // setData.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(getMeasureSize(widthMeasureSpec) * 3 / 4))
    }

    override fun setData(data: DataItemDynamic) {
        data.string("gift", "image")?.let { getter.setUrl(createImageUrl(it, ImageQualitySettings.ONE_TILE_4x3_PRESET)) }
            ?: getter.setPlaceholder(data.string("gift", "name").orEmpty())
    }

    /**
     * Both id and obj are ignored; any event just triggers a redraw so the parallax offset follows
     * scrolling.
     */
    override fun handle(id: Int, obj: Any?) {
        invalidate()
    }
}
