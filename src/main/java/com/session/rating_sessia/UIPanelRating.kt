/*
 * Status-bar panel that shows the user's rank icon and alternates between the rank name and the
 * numeric rating with a slide-and-fade animation. Data comes only from the cached result of a
 * request, which is the profile request by default, and refreshDrawData turns it into text
 * layouts, the icon and a width. handle reruns that refresh on a matching success event or a theme
 * change. Attaching finds the nav shell, may resend the request, binds events and starts a timer
 * whose ticks flip showConverted. onDraw then moves animation toward that target in frame-time
 * steps.
 */
package com.session.rating_sessia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.getApi
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.garraria.Dimens
import com.garraria.DrawImage
import com.garraria.EventsUtils
import com.garraria.FormHashCalculator
import com.garraria.Paints
import com.garraria.RepeatingService as TimerService
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.hasSuccessEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.math.abs
import kotlin.math.min

class UIPanelRating(context: Context, request: SimpleRequestDynamic? = null, args: Array<out Any?>? = null) : View(context), EventsUtils.EventHandler, CoroutineScope {
    companion object {
        private val padLeft = Dimens.d8
        private val imageSize = Dimens.d20
        private val padBetween = Dimens.d5
        private val textMaxWidth = Dimens.d70

    }

    override val coroutineContext = Dispatchers.Main

    private val request : SimpleRequestDynamic = request ?: getApi().userApi.profile
    /**
     * The same args are passed to getCacheData, Send and hasSuccessEvent, so reading, refetching
     * and event matching all address one request key.
     */
    private val args: Array<out Any?> = args ?: Args(RequestProfile.cacheData?.id)
    private var widthCalc = Dimens.d0
    /**
     * Hash of the last rank name, icon and rating seen; a changed hash is the only trigger for
     * rebuilding the layouts and the icon.
     */
    private var dataHash = 0

    private var slRankName : StaticLayoutWrapper? = null
    private var slRating : StaticLayoutWrapper? = null

    private val getterIcon = BitmapPaintGetter(this).setAnimation(150)

    private var shell : UINavShell? = null

    /**
     * showConverted is the animation target: true drives animation up to animationMax to show the
     * rating, false drives it down to 0 to show the rank name.
     */
    private var showConverted = false
    /**
     * Progress advanced by elapsed milliseconds between frames, so 500 equals about half a second
     * of transition; animationCenter (250) splits the fade-out and fade-in phases.
     */
    private var animation = 0.0
    private var animationMax = 500.0
    private var animationCenter = animationMax / 2
    private var lastDraw = 0L
    private val interpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

    private fun refreshDrawData() {
        val data = request.getCacheData(*args) as DataResultDynamic?
        val rankName = data?.getString(null, "rating_sessia", "rank", "name")
        val rankIcon = data?.getString(null, "rating_sessia", "rank", "icon")
        val rating = data?.getDouble(null, "rating_sessia", "rating")
        val hash = FormHashCalculator.Get(rankName, rankIcon, rating)
        if (hash != dataHash) {
            dataHash = hash
            // A missing value nulls its layout, and onDraw skips all text unless both layouts
            // exist.
            slRankName = rankName?.let { Paints.GetSL(it, "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
            slRating = rating?.let { Paints.GetSL(FormatHelper.getPrice(it), "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
            if (rankIcon != null) {
                getterIcon.setResource(rankIcon, imageSize, Color.WHITE)
            } else
                getterIcon.reset()
        }

        var calcWidth = 0

        // `!= false` holds when there is no shell or the status bar is dark, matching the onDraw
        // visibility test, so a hidden panel measures to width 0.
        if (shell?.isDarkStatusBar() != false) {
            slRankName?.let {
                calcWidth += padLeft
                if (rankIcon != null) {
                    calcWidth += imageSize + padBetween
                }
                // Both texts are capped at textMaxWidth before taking the max; with a name 90
                // wide, a rating 40 wide and a cap of 70, this adds 70.
                calcWidth += Math.max(min(textMaxWidth, it.width), min(textMaxWidth, slRating?.width ?: 0))
            }
        }

        // Relayout is requested only when the width changes; otherwise a redraw is enough.
        if (calcWidth != widthCalc) {
            widthCalc = calcWidth
            requestLayout()
        } else
            invalidate()
    }

    override fun handle(id: Int, e: Any?) {
        if(request.hasSuccessEvent(id, e, args)) {
            refreshDrawData()
        } else if (id == BaseActivity.eventSystemThemeChanged)
            refreshDrawData()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shell = searchNavShell(this)
        refreshDrawData()
        // detachTime starts at 0, so the first attach always sends; later attaches refetch only
        // after more than 30 s away.
        if (abs(detachTime - System.currentTimeMillis()) > 30000L) {
            request.Send(*args)
        }
        bind(this)
        // Each tick flips showConverted, so the panel swaps between name and rating periodically
        // while attached.
        service.start(service.timeout)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        shell = null
        detachTime = System.currentTimeMillis()
        unbind(this)
        service.stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shell == null || shell!!.isDarkStatusBar()) {
            var x = padLeft
            // Icon space is reserved whenever a key is set, even before the bitmap loads, so the
            // text does not jump once the bitmap appears.
            if (getterIcon.key != null) {
                getterIcon.bitmap?.let {
                    val rect = Paints.Rect
                    rect.setWH(x, (measuredHeight - imageSize) / 2, imageSize, imageSize)
                    DrawImage(canvas, it, rect, false, true, getterIcon.getAnimationAlpha(), false)
                }
                x += imageSize + padBetween
            }
            if (slRankName != null && slRating != null) {

                val now = System.currentTimeMillis()
                // Steps are clamped to 30 so that a long gap, such as the first frame after a
                // timer flip, cannot skip most of the transition.
                val calcTime = min(now - lastDraw, 30L)
                lastDraw = now
                // First half fades the rank name out, second half fades the rating in
                if (animation < animationCenter) {
                    // At animation 125 the ratio is 0.5 and the interpolated value is 0.5, so the
                    // name is drawn at alpha 127 and shifted left by half of Dimens.f5.
                    val value = interpolator.getInterpolation((animation / animationCenter).toFloat())
                    val y = -Dimens.f5 * value
                    slRankName!!.setAlphaSafety(((1 - value) * 255).toInt())
                    slRankName!!.drawCenterY(canvas, (x + y).toInt(), measuredHeight, maxWidth = textMaxWidth)
                    slRankName!!.restoreAlpha()
                } else {
                    // The rating moves from Dimens.f5 right of x to x while its alpha rises from 0
                    // to 255.
                    val value = interpolator.getInterpolation(((animation - animationCenter) / animationCenter).toFloat())
                    val y = Dimens.f5 * (1 - value)
                    slRating!!.setAlphaSafety((value * 255).toInt())
                    slRating!!.drawCenterY(canvas, (x + y).toInt(), measuredHeight, maxWidth = textMaxWidth)
                    slRating!!.restoreAlpha()
                }

                // Redraws continue only until the target end is reached; the loop then idles until
                // the timer flips showConverted again.
                if (showConverted && animation < animationMax) {
                    animation = Math.min(animation + calcTime, animationMax)
                    invalidate()
                } else if (!showConverted && animation > 0) {
                    animation = Math.max(animation - calcTime, 0.0)
                    invalidate()
                }

            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored: the width is always widthCalc and the height is the
        // shell panel height.
        super.onMeasure(widthCalc.getMeasureSpec(), UIShell.panelHeight.getMeasureSpec())
    }

    private var detachTime = 0L

    private val service = object : TimerService() {

        override val timeout: Int
            get() = 3000

        override fun process() {
            // Invalidating restarts the onDraw loop, which then animates toward the new target.
            showConverted = !showConverted
            invalidate()
        }
    }
}
