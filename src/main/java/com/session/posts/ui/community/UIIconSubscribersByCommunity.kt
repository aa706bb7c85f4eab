/*
 * Shows a small translucent pill holding a subscribers icon and the community's subscriber count,
 * shortened with K or M. On attach it binds to app events and reads the count from the cached
 * community profile. handle then updates the count when that profile request succeeds for this
 * community, or when a community settings save returns an item with this community id. Each change
 * of count rebuilds the text layout and requests a new layout, because the measured width depends
 * on the text.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View

import com.session.core.api.SimpleRequestDynamic
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.api
import com.session.core.ui.UIShell
import com.session.core.utils.FormatHelper
import com.garraria.Dimens.d14
import com.garraria.Dimens.d16
import com.garraria.Dimens.d26
import com.garraria.Dimens.d5
import com.garraria.Dimens.d50
import com.garraria.Dimens.d8
import com.garraria.Dimens.f5
import com.garraria.ImageUtils as DrawUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.Paints.FillPaint
import com.garraria.Paints.Rect
import com.garraria.Paints.RectF
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.hasSuccessEvent
import com.garraria.updater.int
import com.garraria.updater.list

import kotlin.math.absoluteValue
import kotlin.math.max

@SuppressLint("ViewConstructor")
class UIIconSubscribersByCommunity(
    context: Context,
    private val communityId: Int
) : View(context), EventsUtils.EventHandler {

    private var subscribersCount: Int? = null

    /**
     * Thresholds use the absolute value while the signed value is formatted: 999 stays "999",
     * 1_234 passes 1.234 with 1 to FormatHelper.getPrice and appends K, and 2_500_000 passes 2.5
     * and appends M.
     */
    private fun Int.formatCounter(): String = this.absoluteValue.run {
        when {
            this < 1_000 -> this@formatCounter.toString()
            this < 1_000_000 -> "${FormatHelper.getPrice(this@formatCounter / 1_000.0, 1)}K"
            else -> "${FormatHelper.getPrice(this@formatCounter / 1_000_000.0, 1)}M"
        }
    }

    /**
     * Does nothing when the value is unchanged; null removes the text, leaving only the icon and
     * the minimum width.
     */
    private fun setSubscribersCount(value: Int?) {
        if (subscribersCount != value) {
            subscribersCount = value
            slSubscribers = value?.let {
                Paints.GetSL(it.formatCounter(), "OpenSans-SemiBold.ttf", 12, -0x1).wrap()
            }
            requestLayout()
            invalidate()
        }
    }

    private val getterIcon = BitmapPaintGetter(this)
        .setResource("ic_subscribers_svg", iconSize, -0x1)

    private val request: SimpleRequestDynamic =
        api.communitiesApi.communityProfile
    /**
     * The same args serve the cache lookup and the matching of success events, so only this
     * community's profile responses trigger a refresh.
     */
    private val args: Array<Any> =
        Args(communityId)

    private val requestPost: SimpleRequestDynamic =
        api.communitiesApi.communitySettingsPost

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bind(this)
        // refresh only reads the cache; newer values reach this view through handle while it stays
        // bound.
        refresh()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind(this)
    }

    private var slSubscribers: StaticLayoutWrapper? = null

    private fun refresh() {
        setSubscribersCount(
            request.getCacheData(*args)?.int("subscribers_count")
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val height = d26

        val top = (measuredHeight - height) / 2
        // The background is a d26 high pill across the full width, centred vertically, white at
        // alpha 60 with f5 corners.
        RectF.setWH(0, top, measuredWidth, height)
        FillPaint.color = colorWithAlpha(-0x1, 60)
        canvas.drawRoundRect(RectF, f5, f5, FillPaint)

        getterIcon.bitmap?.let { bmp ->
            val startTop = (measuredHeight - iconSize) / 2
            Rect.setWH(d8, startTop, iconSize, iconSize)
            DrawUtils.DrawImage(canvas, bmp, Rect, false)
        }
        // The text starts after the d8 inset, the icon and a d5 gap, and is laid out over the full
        // height.
        slSubscribers?.draw(
            canvas,
            d8.let { iconSize + it } + d5,
            0, measuredHeight
        )
    }

    /**
     * Width is the text width plus d16 for the left and right insets, plus the icon and the d5
     * gap, and never less than d50; with no count it is d50. Height is always UIShell.panelHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            slSubscribers?.width?.let {
                it + (d16 + iconSize + d5)
            }.let { max(it ?: 0, d50) }.getMeasureSpec(),
            UIShell.panelHeight.getMeasureSpec()
        )
    }

    override fun handle(event: Int, data: Any?) {
        if (request.hasSuccessEvent(event, data, args)) {
            refresh()
        } else if (requestPost.hasOKEvent(event)) {
            // Take the updated counter of this community from the saved settings
            requestPost.getDataFromResponceParam(data)?.let { data ->
                data.list("items")?.forEach { community ->
                    if (community.int("community", "id") == communityId) {

                        community.int("community", "subscribers_count")?.let {
                            setSubscribersCount(it)
                        }

                        // Stops at the first matching community; if that item has no counter, the
                        // shown value stays as it was.
                        return
                    }
                }
            }
        }
    }

    companion object {
        private val iconSize = d14
    }
}
