/*
 * Draws one wallet card onto a canvas and blends it between a rounded, shadowed card and a square,
 * header-wide form as kCard rises toward 1, and between a short and a tall card as kScroll rises.
 * Callers store progress values with setK and then call draw with the card width and origin. From
 * those values, draw interpolates size, corner radius, alpha, logo layers and the positions of the
 * name, balance, balance label and currency icon. Text layouts are built lazily from the data item
 * and cached. The shared Paints rects and paints are overwritten on every call. Cards of the
 * closed-cards subtype draw only a centered count label.
 */
package com.session.wallet.ui.items

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.text.Layout
import android.view.View

import androidx.annotation.ColorInt

import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.getCurrencyDigitsFormat
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.offset
import com.session.core.utils.FormatHelper
import com.session.wallet.ui.UIScreenBusinessWallet
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.ImageUtils as DrawUtils
import com.garraria.Paints
import com.garraria.text.PluralUtils
import com.garraria.updater.DataResultDynamic

import kotlin.math.min

/**
 * panel supplies the measured width and, when it is a UIPanelCards, the list position used to
 * place the currency icon; data supplies every string, number and flag read below.
 */
class CardDrawer(private val panel: View, val data: DataResultDynamic.DataItemDynamic) {
    /**
     * Card name trimmed to two lines at widthName and struck through when isClosed is true; draw
     * scales it by scaleName.
     */
    private val slName by lazy {
        val name = data.getString("", "name")
        val closed = data.getBoolean(false, "isClosed")
        wrap(DrawUtils.trimChars(if (closed) CharsStyler.create().appendStrike(name).get() else name, 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 17, Color.WHITE), widthName))
    }
    /**
     * Used only by the closed-cards subtype: the plural form chosen for count gets %d replaced by
     * the number, centered and trimmed to three lines.
     */
    private val slClosedCards by lazy {
        val count = data.getInteger(0, "count")
        wrap(
            DrawUtils.trimChars(
                PluralUtils.plurals(count, "business_kicks_closed_stores_1".str, "business_kicks_closed_stores_2".str, "business_kicks_closed_stores_5".str).replace("%d", count.toString()),
                Layout.Alignment.ALIGN_CENTER, 3, Paints.GetPaint("OpenSans-SemiBold.ttf", 17, Color.WHITE), widthName))
    }

    private val slConvertedBalanceAmountInfo:StaticLayoutWrapper
    /**
     * Null until the first draw that passes the closed-cards branch, then built once from
     * balanceAmount and cached, so later changes to the data are not shown.
     */
    private var slConvertedBalanceAmount:StaticLayoutWrapper? = null
    private val path = Path()
    /**
     * Check mark from the origin: a stroke of 5 down-right, then 10 up-right; draw translates it
     * into the card's top-right area.
     */
    private val pathChecked = Path(); init { pathChecked.rLineTo(Dimens.f5, Dimens.f5); pathChecked.rLineTo(Dimens.f10, -Dimens.f10) }
    private val paintRoundRect = Paint().apply { isAntiAlias = true }
    /**
     * Any Throwable is caught, so a missing or unparsable currencyPlaceholderColor falls back to
     * the fixed default.
     */
    private val colorPlaceholder = try { Color.parseColor(data.getString(null, "currencyPlaceholderColor")) } catch (e:Throwable) { -10404866 }
    /**
     * Card background color: the placeholder color with its HSV brightness capped by darkColor.
     */
    @get:ColorInt val darkColorPlaceholder:Int get() = darkColor(colorPlaceholder) ?: -10404866
    private val widthName = Dimens.d140
    private var getterBitmap = BitmapPaintGetter(panel)
    /**
     * A second getter configured from the logo getter through setBlurMaxSide; its bitmap fills the
     * header area behind the card and fades in with kCard.
     */
    private var getterBitmapBlur = BitmapPaintGetter(panel).apply { setBlurMaxSide(getterBitmap, 10, 150) }
    /**
     * minXSaved keeps the last list-based x of the currency icon, so it stays unchanged when the
     * panel is not a UIPanelCards or this drawer is not found in its list.
     */
    private var bitmapConvertedBalanceAmountCurrency:Bitmap? = null; private var minXSaved = 0f

    init {
        slConvertedBalanceAmountInfo = wrap(Paints.GetSL("balance".str.uppercase(), "OpenSans-SemiBold.ttf", 18, 0xFFDDDDDD.toInt()))
        data.getString(null, "logo")?.let{ getterBitmap.setUrl(it) }
        paintRoundRect.color = darkColorPlaceholder
    }
    /**
     * kScroll starts at 1 and kCard at 0 until setK runs; a null kAlpha makes draw derive alpha
     * from kCard and kScroll.
     */
    private var kScroll = 1f; private var kCard = 0f; private var kAlpha:Float? = null; var isSearchVisible = false

    /**
     * Only stores the values; they take effect on the next draw.
     */
    fun setK(kScroll: Float, kCard: Float, kAlpha: Float? = null) { this.kScroll = kScroll; this.kCard = kCard; this.kAlpha = kAlpha }


    fun draw(canvas: Canvas, widthCard: Float, left: Float, top: Float) {
        val interpolator = UIScreenBusinessWallet.interpolator; val kScroll = interpolator.getInterpolation(this.kScroll)
        val companion = UIScreenBusinessWallet.Companion
        // kHeight is the header height, going from heightHeader at kCard 0 to heightHeaderMin at
        // kCard 1, divided by widthHeader. The default alpha is kCard + (1 - kCard) * kScroll:
        // with kCard 0 and an interpolated kScroll of 0.5 it is 0.5, and at kCard 1 it is 1.
        val kHeight = (companion.heightHeaderMin + (1f - kCard) * (companion.heightHeader - companion.heightHeaderMin)) / companion.widthHeader; val alpha = kAlpha ?: (kCard + (1f - kCard) * kScroll)
        val alpha255 = (255 * alpha).toInt(); val alphaScroll255 = (255 * kScroll).toInt()
        // Height follows the raw kScroll rather than the interpolated one, moving from widthCard *
        // kHeight toward the fixed ratio.
        val height = widthCard * (kHeight + (0.628f - kHeight) * this.kScroll)
        // The corner radius shrinks linearly to 0 as kCard reaches 1, and the shadow alpha fades
        // by the same factor.
        Paints.RectF.set(left, top, left + widthCard, top + height); val roundCard = Dimens.f12 * (1 - kCard)
        paintRoundRect.setColor(darkColorPlaceholder); paintRoundRect.alpha = alpha255; setShadowLayerSafe(paintRoundRect, Dimens.f6, 0f, Dimens.f3, Color.argb((100 * alpha * (1f-kCard)).toInt(), 0, 0, 0))
        canvas.drawRoundRect(Paints.RectF, roundCard, roundCard, paintRoundRect)
        getterBitmap.bitmap?.let {
            // round is positive only once kCard * roundScreenConst reaches 1; heightHeaderNow
            // follows the raw kScroll.
            val round = (kCard * AppConstKt.roundScreenConst).toInt(); val heightHeaderDiff = companion.heightHeader - companion.heightHeaderMin; val heightHeaderNow = companion.heightHeaderMin + heightHeaderDiff * this.kScroll
            if (round > 0) {
                // This save pairs with the conditional restore after the logo is drawn.
                canvas.save()
                Paints.Rect.set(0, -TopLayout.Panel.offset, companion.widthHeader, (round + heightHeaderNow).toInt()); setWH(Paints.Rect, 0, heightHeaderNow, companion.widthHeader, TopLayout.Panel.offset + companion.heightHeader)
                val clipPath = Paints.ClipRound(Paints.Rect, round)
                // Removes the rounded region built from Paints.Rect from the drawing area, using
                // clipOutPath from API 26 and the deprecated DIFFERENCE op before it.
                if (Build.VERSION.SDK_INT >= 26) canvas.clipOutPath(clipPath) else @Suppress("DEPRECATION") canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
            }
            val blur = getterBitmapBlur.bitmap
            if (blur != null) {
                Paints.Rect.set(0, -TopLayout.Panel.offset, companion.widthHeader, companion.heightHeaderMin + heightHeaderDiff + round)
                // The backdrop and its black overlay both scale with kCard, so at kCard 0 neither
                // is visible.
                DrawUtils.DrawImage(canvas, blur, Paints.Rect, true, (255 * kCard).toInt())
                Paints.FillPaint.setColor(Color.BLACK); Paints.FillPaint.alpha = (80 * kCard).toInt(); canvas.drawRect(Paints.Rect, Paints.FillPaint)
            }
            canvas.save(); Paints.RectF.set(left, top, left + widthCard, top + height)
            // The logo is clipped to the same rounded card shape as the background.
            canvas.clipPath(Paints.ClipRound(Paints.RectF, roundCard)); Paints.Rect.set(left.toInt(), top.toInt(), (left + widthCard).toInt(), (top + height).toInt())
            // The logo fades in with the interpolated kScroll, and a black layer of alpha up to 80
            // darkens it by the same factor.
            DrawUtils.DrawImage(canvas, it, Paints.Rect, true, alphaScroll255); Paints.FillPaint.color = Color.BLACK; Paints.FillPaint.alpha = (80 * kScroll).toInt(); canvas.drawRect(Paints.Rect, Paints.FillPaint)
            // The card clip is restored first, then the header clip only if one was saved, which
            // keeps save and restore calls balanced.
            canvas.restore(); if (round > 0) canvas.restore()
        }
        // Closed-cards entries show only the centered count text and skip the balance, check mark
        // and name.
        if (data.subtype == "CardDrawer_SubtypeClosedCards") {
            setAlphaSafety(slClosedCards, alphaScroll255); drawCenterXY(slClosedCards, canvas, (left + widthCard / 2).toInt(), height.toInt(), top.toInt(), widthCard.toInt())
            // Alpha is restored because the layout is cached and reused on later frames.
            restoreAlpha(slClosedCards); return
        }
        if (slConvertedBalanceAmount == null) {
            // balanceAmount is formatted with the digit format of the currency found for
            // currencyIsoCode; a null code passes null to getCurrencyDigitsFormat.
            val strBalance = FormatHelper.getPrice(data.getDouble(0.0, "balanceAmount"), getCurrencyDigitsFormat(data.getString(null, "currencyIsoCode")?.let{ searchCurrency(it) }))
            val builder = CharsStyler.create()
            // The integer part is drawn at size 20 and the fraction at size 16 after a dot, so
            // "120,50" becomes "120" + "." + "50"; with no separator, only the integer part is
            // appended.
            val strs = strBalance.split("[.,]".toRegex(), limit = 0)
            builder.appendWithSize(strs[0], 20)
            strs.getOrNull(1)?.let { builder.appendWithSize(".", 20); builder.appendWithSize(it, 16) }
            slConvertedBalanceAmount = wrap(Paints.GetSL(builder.get(), "OpenSans-SemiBold.ttf", 20, Color.WHITE))
            bitmapConvertedBalanceAmountCurrency = data.getString(null, "currencyIsoCode")?.let{ companion.createCurrencyBitmap(it) }
        }
        if (data.getBoolean(false, "currencyIsLoyaltyMain")) {
            // Loyalty-main cards get the check mark stroked in white, faded by kScroll, 30 in from
            // the right edge and 20 below the top.
            Paints.StrokePaint.color = Color.argb(alphaScroll255, 255, 255, 255); Paints.StrokePaint.strokeWidth = Dimens.f2
            canvas.save(); canvas.translate(left + widthCard - Dimens.f30, top + Dimens.f20); canvas.drawPath(pathChecked, Paints.StrokePaint); canvas.restore()
        }
        slConvertedBalanceAmount?.let { sl ->
            val mulBitmap = widthCard * (0.55f + kCard * 0.11900002f)
            val (heightSL, widthSL) = sl.height to sl.width;
            // line1 and line2 are the text heights at the start and end of scrolling; both equal
            // amountHeightMin2 at kCard 0 and spread to amountHeightMin and amountHeightMax at
            // kCard 1.
            val (line1, line2) = ((companion.amountHeightMin2 + (companion.amountHeightMin - companion.amountHeightMin2) * kCard) to (companion.amountHeightMin2 + (companion.amountHeightMax - companion.amountHeightMin2) * kCard))
            // At kCard 1 the amount starts centered against panelHeight, pushed down by
            // panelHeight when isSearchVisible is true; at kCard 0 it starts at 40% of the card
            // height.
            var y1 = -(UIShell.panelHeight + line1) / 2 + if (isSearchVisible) UIShell.panelHeight else 0
            y1 = 0.4f * height * (1 - kCard) + y1 * kCard
            val y2 = height * 0.45f
            val k1 = line1 / heightSL; val k2 = line2 / heightSL; val heightInfo = companion.headerUnit * .3f; val k3 = heightInfo / slConvertedBalanceAmountInfo.height
            // The text scale moves from k1 toward k2 with the interpolated kScroll, with the end
            // value capped by a fixed fraction of the panel width divided by the layout width.
            val k = k1 + (min(k2, panel.measuredWidth * 0.669f / widthSL) - k1) * kScroll
            val widthConvertedBalanceAmount = widthSL * companion.calcScale(sl, k, mulBitmap)
            // scale of the currency bitmap relative to the amount text
            val kCurrency = ((companion.factorCurrencyMax + companion.factorCurrencyCard * (1f-kCard)) * (kScroll + (1 - kScroll) * (1f-kCard)) + 1f) * k * 0.55f
            // The currency width is capped at Dimens.d50; a missing bitmap gives a width of 0.
            val widthCurrencyMax = Dimens.d50; val widthCurrency = ((bitmapConvertedBalanceAmountCurrency?.width ?: 0) * kCurrency).toInt().coerceAtMost(widthCurrencyMax)
            val dx1 = Dimens.f8 + (Dimens.d24 - Dimens.f8) * kScroll
            // At kCard 1 the amount, gap and currency are centered across widthCard; at kCard 0
            // the amount starts 16 from the left. x then slides toward x2 as kScroll grows.
            val x1 = (widthCard - (widthConvertedBalanceAmount + dx1 + widthCurrency)) /2 * kCard + (1-kCard) * Dimens.f16
            val x2 = Dimens.f16 + kCard * Dimens.f8
            val x = x1 + (x2 - x1) * kScroll
            val yy1 = y1 + line1;
            val yy2 = y2 + line2
            val widthConv2 = widthSL * k1
            // Currency x for a full card before scrolling: placed after the amount at scale k1 and
            // a gap of 8, with the pair centered.
            val xCurrencyCard = (widthCard - (widthConv2 + Dimens.f8 + widthCurrency)) / 2 + widthConv2 + Dimens.f8
            val widthNameNow = widthCard - x2 - x2
            // The name fits the card width minus both side margins and shrinks by a further 20% at
            // kCard 1.
            val scaleName = (widthNameNow - 0.2f * widthNameNow * kCard) / widthName
            canvas.save()
            val dy = (y2 - y1) * kScroll; val yAmount = y1 + dy + top
            // The name sits above the amount by 1.5 of its scaled height for one line, or by one
            // height for two lines.
            canvas.translate(left + x2, yAmount - (if (slName.lineCount == 1) 1.5f else 1f) * slName.height * scaleName); canvas.scale(scaleName, scaleName); setAlphaSafety(slName, alphaScroll255); slName.draw(canvas); restoreAlpha(slName); canvas.restore()
            companion.drawSl(canvas, sl, left + x, yAmount, k, mulBitmap, alpha255); companion.drawSl(canvas, slConvertedBalanceAmountInfo, left + x, top + yy1 + (yy2 - yy1) * kScroll, k3, mulBitmap, alphaScroll255)
            bitmapConvertedBalanceAmountCurrency?.let { bmp ->
                val (widthView, heightView) = bmp.width to bmp.height
                val widthAll = companion.widthHeaderCard - Dimens.d8 - Dimens.d8
                val kSaved = k1 * (companion.factorCurrencyMax + 1f + companion.factorCurrencyCard) * 0.55f
                // position of the currency icon on this card inside the scrolled card list
                (panel as? UIPanelCards)?.let { p ->
                    p.listCardDrawers?.let { drawers ->
                        for ((j, drawer) in drawers.withIndex()) if (drawer == this) minXSaved = (p.linearCards.getChildAt(j).left + Dimens.d8).toFloat() - p.scrollCards.scrollX + widthAll - Dimens.f16 - widthView * kSaved
                    }
                }
                // kCard blends the full-card x with the list x, then kScroll moves the icon from
                // xStart to xEnd, so at kCard 0 the icon stays at minXSaved.
                val xStart = xCurrencyCard * kCard + (1 - kCard) * minXSaved
                val xEnd = kCard * (min(widthSL * (companion.amountHeightMax / heightSL.toFloat()), panel.measuredWidth * 0.669f) + Dimens.f24 + Dimens.f24) + (1 - kCard) * minXSaved
                val heightCurrency = (heightView * kCurrency).toInt()
                // Centers the icon vertically in the band that covers the amount line and, as
                // kScroll grows, the info line below it.
                val y = (top + y1 + dy + (line1 + (line2 + heightInfo - line1) * kScroll - heightCurrency) / 2).toInt()
                val xCurrency = (xStart + (xEnd - xStart) * kScroll).toInt()
                Paints.Rect.set(xCurrency, y, xCurrency + widthCurrency, heightCurrency + y)
                DrawUtils.DrawImage(canvas, bmp, Paints.Rect, false, true, alpha255, false)
            }
        }
    }

    companion object {
        /**
         * currentHSV is one buffer reused by every darkColor call.
         */
        private val currentHSV = FloatArray(3); val idClosedCards = 262866011
        /**
         * Caps HSV brightness at 0.7, so a value of 0.9 becomes 0.7 and 0.5 stays 0.5, while hue
         * and saturation are kept; a null input gives null.
         */
        fun darkColor(@ColorInt integer: Int?): Int? = integer?.let{ Color.colorToHSV(it, currentHSV); currentHSV[2] = min(currentHSV[2], 0.7f); Color.HSVToColor(currentHSV) }
    }
}
