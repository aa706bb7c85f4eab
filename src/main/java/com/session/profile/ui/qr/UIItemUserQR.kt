/*
 * Draws one QR list cell whose size and layout follow the list's scroll. Attaching binds the view
 * and finds a scroll-aware screen; scroll events redraw it and keyboard changes re-measure it.
 * setData hands the member id to the bitmap getter and drops the cached label. onDraw then works
 * within the visible part of the list and derives a factor k from the screen's scroll. From k it
 * sizes a shadow, a fading label, the bitmap and the coloured corner marks.
 */
package com.session.profile.ui.qr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper
import com.session.core.utils.scrollheader.IScreenCanComputeKScroll
import com.garraria.AnimationUtils as AnimUtils
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.ImageUtils
import com.garraria.Paints
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem

class UIItemUserQR(context: Context) : BaseSimpleViewItem<DataItemUserQR>(context), EventsUtils.EventHandler {
    /**
     * setData passes the member id here, and onDraw draws its bitmap only once that bitmap is
     * non-null.
     */
    private val getter = BitmapPaintGetter(this)
    private val array = IntArray(2)
    private var screen: IScreenCanComputeKScroll? = null
    /**
     * Built lazily in onDraw and cleared by setData.
     */
    private var slMemberId: StaticLayout?=null


    companion object {
        /**
         * Shared by all instances: a white fill with a faint black shadow of blur Dimens.f3.
         */
        private val paintShadow = Paint().apply {
            color = Color.WHITE
            setShadowLayerSafe(Dimens.f3, 0f, 0f, Color.argb(40,0,0,0))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UISessionRequestRecycle.Bind(this)
        bind()
        // first scroll-aware component of any screen, falling back to the screen itself
        screen = ViewHelper.SearchChildren(BaseScreen::class.java, null).firstNotNullOfOrNull {
            it.components.asSequence().filterIsInstance<IScreenCanComputeKScroll>().firstOrNull() ?: it as? IScreenCanComputeKScroll
        }
    }

    /**
     * Undoes the attach bindings and drops the screen, so no screen is held after removal.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
        screen = null
        unbind()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        (parent as View).getLocationInWindow(array)
        // The viewport is the overlap of the parent's and this view's vertical spans in window
        // coordinates; for example, parent 100..1100 and self 50..1650 give 100..1100, a height of
        // 1000.
        var y0 = array[1]
        val y1 = y0 + (parent as View).measuredHeight
        getLocationInWindow(array)
        val selfTop = array[1]
        y0 = y0.coerceAtLeast(selfTop)
        val vMax = y1.coerceAtMost(selfTop + measuredHeight)
        val viewportHeight = vMax - y0
        // k is 1 with no screen or a zero scroll factor, and falls as computeKScroll grows.
        val k = 1f - (screen?.computeKScroll()?:0f)
        val kInterpolated =AnimUtils.interpolator_accelerate_decelerate.getInterpolation(k)

        // Centres a Dimens.d400-wide block but keeps each side at least Dimens.d80.
        var marginH = ((measuredWidth - Dimens.d400) / 2).coerceAtLeast(Dimens.d80)

        // At k = 1 this equals marginH; a lower k adds up to Dimens.d40 per side.
        val anmHorziontalPadding = (Dimens.d40 * (1f - k)).toInt() + marginH


        val dWith = measuredWidth-marginH*2
        val dwithAnm = measuredWidth-anmHorziontalPadding*2
        // This is the label scale; for example, width 1000, marginH 300, d40 40 and k 0.5 give
        // padding 320, widths 400 and 360, and kWidth 0.9.
        val kWidth = dwithAnm/dWith.toFloat()

        // In the client app, the user's own QR shows a fixed caption; any other QR shows the
        // member id, larger and in black.
        val slMemberId = this.slMemberId ?: (if(AppType.current.isClient && data.isMy){
            Paints.GetSL(getStr("qr_page_lbl_text"), dWith, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf",17,0xFF9266E4.toInt())
        }else{
            Paints.GetSL(CharsStyler.create().append(data.memberId).get(), dWith, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf",30,Color.BLACK)
        }).also { this.slMemberId = it }

        val h = slMemberId.height


        // Centres the animated square vertically, then adds up to Dimens.f100, which shrinks to
        // zero as k reaches 1.
        var imgPaddingVertical = ((viewportHeight - dwithAnm)/2).toFloat()
        imgPaddingVertical = imgPaddingVertical + Dimens.f100 * (1f - AnimUtils.interpolator_accelerate.getInterpolation(kInterpolated))



        val shadowWidth = measuredWidth - anmHorziontalPadding * 2 + Dimens.d80
        val shadowLeft = (measuredWidth - shadowWidth) / 2
        // At k = 1 the shadow is 1.45 times as tall as it is wide.
        val shadowHeight = ((shadowWidth * (1f + 0.45f * k)).toInt())
        val shadowTop = (viewportHeight - shadowHeight)/2
        // Paints.Rect is shared scratch space, reset before each use.
        Paints.Rect.set(shadowLeft, shadowTop, shadowLeft + shadowWidth, shadowTop + shadowHeight)
        canvas.drawRect(Paints.Rect, paintShadow)

        canvas.save()
        // Lifts the label above the image by its height plus two Dimens.d10 gaps, scaled like the
        // text.
        canvas.translate(anmHorziontalPadding.toFloat(), imgPaddingVertical - (h+Dimens.d10+Dimens.d10)*kWidth)
        canvas.scale(kWidth,kWidth)
        // Fades the label with k, then restores the alpha because the layout is cached and reused.
        slMemberId.setAlphaSafety((255*k).toInt())
        slMemberId.draw(canvas)
        slMemberId.restoreAlpha()
        canvas.restore()


        getter.bitmap?.let {
            Paints.Rect.set(
                anmHorziontalPadding,
                Dimens.d20,
                measuredWidth - anmHorziontalPadding,
                viewportHeight - Dimens.d20
            )

            ImageUtils.DrawImage(canvas, it, Paints.Rect, false)
        }


        val strokeWidth = Dimens.f3

        // The corner marks frame a square Dimens.f10 wider than the animated width, centred in the
        // viewport.
        val anmSide =dwithAnm+Dimens.f10
        val borderSize = Dimens.f24

        val x = (measuredWidth - anmSide) / 2f
        val y = (viewportHeight - anmSide) / 2f
        canvas.save()
        canvas.translate(x, y)
        // StrokePaint is shared, so this colour, width and cap stay set for its later users.
        Paints.StrokePaint.also {
            it.color = AppConst.ColorNewGradient1
            it.strokeWidth = strokeWidth
            it.strokeCap = Paint.Cap.SQUARE
        }
        canvas.drawLine(-0f, 0f, 0f + borderSize, 0f, Paints.StrokePaint)//-
        canvas.drawLine(0f, -0f, 0f, 0f + borderSize, Paints.StrokePaint)//|

        canvas.drawLine(-0f, anmSide - 0f, 0f + borderSize, anmSide - 0f, Paints.StrokePaint)//-
        canvas.drawLine(0f, anmSide - 0f, 0f, anmSide - borderSize, Paints.StrokePaint)//|


        // The right-side corners use the second colour; each corner is two strokes of borderSize.
        Paints.StrokePaint.also { it.color = AppConst.ColorNewGradient2 }
        canvas.drawLine(anmSide - 0f, 0f, anmSide - borderSize, 0f, Paints.StrokePaint)//-
        canvas.drawLine(anmSide, 0f - 0f, anmSide, 0f + borderSize, Paints.StrokePaint)//|

        canvas.drawLine(anmSide - 0f, anmSide - 0f, anmSide - borderSize, anmSide - 0f, Paints.StrokePaint)//-
        canvas.drawLine(anmSide - 0f, anmSide - 0f, anmSide - 0f, anmSide - borderSize, Paints.StrokePaint)//|

        canvas.restore()
    }

    override fun handle(eventId: Int, data: Any?) {
        when (eventId) {
            // Scrolling changes only the viewport and k, so a redraw is enough; a keyboard change
            // can alter the list height.
            UISessionRequestRecycle.onScrollEvent -> invalidate()
            UIShell.eventKeyboardChange -> requestLayout()
        }
    }

    override fun onMeasure(std: Int, std2: Int) {
        // The height ignores the parent's spec and fills the list minus any header space.
        super.onMeasure(std, getMeasureSpec(calculateHeightForExpandedCell(0)))
    }

    override fun actualizeData(data: DataItemUserQR) {
        super.actualizeData(data)
        requestLayout()
    }

    override fun setData(data: DataItemUserQR) {
        getter.setQr(data.memberId)
        // Forces the label to be rebuilt for the new data on the next draw.
        slMemberId=null
        requestLayout()
    }


}
