/*
 * Draws a fixed-height row of two equal white rounded cards side by side. The left card shows a
 * country flag above the city and country names, and the right card shows a calendar icon above a
 * prefixed relative date. setData does all the data work: it starts the flag load by URL, builds
 * both text layouts and then invalidates. onDraw only paints what setData cached, and skips any
 * layout or bitmap that is still null. onMeasure fixes the height to the card height plus both
 * vertical margins.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout

import com.session.core.AppConstKt
import com.session.core.api.RequestCountries
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.garraria.ImageUtils as CanvasUtils
import com.garraria.Dimens
import com.garraria.AppResources
import com.garraria.Paints
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

import java.util.Date

class UIItemUserPlaceDate(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context)
{
    private val marginV = Dimens.f0
    private val marginH = Dimens.f12
    private val middleSpace = marginH / 2f
    private val rectH = Dimens.f110
    /**
     * Each card gets half of the width left after the two side margins and the gap; for example,
     * with a screen width of 360 and a margin of 12 the result is (360 - 30) / 2 = 165.
     */
    private val rectW = (AppResources.w - (2f * marginH + middleSpace)) / 2f
    private val containerRect = RectF(0f, 0f, rectW, rectH)
    private val radius = AppConstKt.roundGridConstF
    private var slPlaceTitle: StaticLayout? = null
    private var slTimeTitle: StaticLayout? = null
    private val textPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK)
    
    private val imageW = Dimens.d50
    private val imageH = Dimens.d30
    private val imageStartX = ((rectW - imageW) / 2f).toInt()
    /**
     * Centres the calendar icon horizontally and vertically within the top half of the card,
     * because the text starts at rectH / 2.
     */
    private val imageStartY = ((rectH / 2f - imageH) / 2f).toInt()
    
    private val imageW1 = Dimens.d62
    private val imageH1 = Dimens.d35
    private val imageStartX1 = ((rectW - imageW1) / 2f).toInt()
    /**
     * The flag uses the same centring but is larger than the calendar icon.
     */
    private val imageStartY1 = ((rectH / 2f - imageH1) / 2f).toInt()
    
    private val flagBitmap = BitmapPaintGetter(this)
    private val calendarBitmap = BitmapPaintGetter(this).setResource("ic_profile_info_calendar_svg")
    
    override fun onDraw(canvas: Canvas)
    {
        Paints.FillPaint.apply {
            color = Color.WHITE
            
            canvas.save()
            // The outer save is paired with the final restore, so every translation below is
            // undone after drawing.
            canvas.translate(marginH, marginV)
            color = Color.WHITE
            canvas.drawRoundRect(containerRect, radius, radius, this)
            AppConstKt.drawGridRound(canvas, containerRect)
            
            flagBitmap.bitmap?.let {
                CanvasUtils.DrawImage(canvas, it, Paints.Rect.apply { set(imageStartX1, imageStartY1, imageStartX1 + imageW1, imageStartY1 + imageH1) }, false)
            }
            
            // The nested save and restore keeps the text offset from adding to the later
            // translation to the right card.
            canvas.save()
            canvas.translate(marginH, rectH / 2f)
            slPlaceTitle?.draw(canvas)
            canvas.restore()
            
            // The translation is relative to the left card's origin, so it moves by one card width
            // plus the gap; marginV is already applied.
            canvas.translate(rectW + middleSpace, 0f)
            color = Color.WHITE
            canvas.drawRoundRect(containerRect, radius, radius, this)
            AppConstKt.drawGridRound(canvas, containerRect)
            
            calendarBitmap.bitmap?.let {
                CanvasUtils.DrawImage(canvas, it, Paints.Rect.apply { set(imageStartX, imageStartY, imageStartX + imageW, imageStartY + imageH) }, false)
            }
            
            canvas.save()
            canvas.translate(marginH, rectH / 2f)
            slTimeTitle?.draw(canvas)
            canvas.restore()
            
            canvas.restore()
        }
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The width spec comes from the parent, while the height always equals the card height
        // plus the vertical margins.
        super.onMeasure(widthMeasureSpec, getMeasureSpec((rectH + marginV + marginV).toInt()))
    }
    
    override fun setData(data: DataResultDynamic.DataItemDynamic)
    {
        // Maps the country id to the icon in the countries cache for the current language; a null
        // at any step leaves flagUrl null.
        val flagUrl = data.getInteger(null, "country", "id")?.let()
        {
            RequestCountries.getCacheData(Language.code())?.findCountry(it.toInt())?.icon
        }
        
        if (flagUrl != null)
        {
            flagBitmap.setUrl(flagUrl)
        } else
        {
            // Clearing the getter keeps a flag from earlier data from showing when no icon is
            // found.
            flagBitmap.reset()
        }
        
        // Missing names fall back to empty strings, so either line can come out blank.
        val placeText = "${data.getString("", "city", "name")}\n" + data.getString("", "country", "name")
        
        // Wraps the text to the card width minus the inner margin on both sides.
        slPlaceTitle = CanvasUtils.createWorkingLayout(placeText, Layout.Alignment.ALIGN_CENTER, textPaint, (rectW - 2f * marginH).toInt())
        
        val timeText = getStr("profile_info_with_us_date_prefix").replace("%s",
            DateFormats.getRelativeDate(data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date") ?: Date()))
        
        slTimeTitle = CanvasUtils.createWorkingLayout(timeText, Layout.Alignment.ALIGN_CENTER, textPaint, (rectW - 2f * marginH).toInt())
        
        invalidate()
    }
}
