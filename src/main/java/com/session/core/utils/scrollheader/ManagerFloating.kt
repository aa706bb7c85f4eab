/*
 * Moves a floating panel between a shown and a hidden position as the screen's list scrolls. The
 * constructor puts the panel on the screen using the layout params from lpr, stores itself on the
 * screen under tagFloating, and registers attach and scroll listeners. Each scroll event updates a
 * signed scroll counter and calls checkFloating, which also runs on attach, when isEnabled changes
 * and when the header reports its height. checkFloating turns the counter into a shown or hidden
 * state, with a band between the two thresholds where the state does not change, then sets or
 * animates the panel's translationY; lpr.isBottom picks whether the panel is anchored at the top
 * or the bottom.
 */
package com.session.core.utils.scrollheader

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.Dimens
import com.garraria.shorts.LPR

class ManagerFloating(private val screen: BaseScreen,
                      private val panel: View,
                      private val lpr: LPR) : IScreenDynamicHeader {


    companion object {
        /**
         * View tag key under which the constructor stores this manager on the screen.
         */
        val tagFloating = -1017703884
    }

    private val listView: UISessionRequestRecycle = screen.getUIRecycle()

    /**
     * Signed scroll total since the last change of direction: it grows while dy is positive and
     * falls while dy is negative, and is pinned to counterScrollMinY near the top of the list.
     */
    private var counterScrollY = 0
    /**
     * Margin on the anchored edge, taken from the layout params and added into the hidden
     * position.
     */
    private val offset: Int
    private var counterScrollMinY: Int
    private var counterScrollMaxY: Int

    /**
     * Top style means the panel is anchored to the top edge; otherwise it is anchored to the
     * bottom.
     */
    private var isTopStyle = !lpr.isBottom
    private var isAttached = false
    private var layoutParams: RelativeLayout.LayoutParams = lpr.get()
    private var dynamicHeaderManager: DynamicHeaderManager? = null
    private var lastDynamicHeaderHeight = 0
    private var lastAnimation: ObjectAnimator? = null
    /**
     * Last target translation; checkFloating does nothing further while the target is unchanged.
     */
    private var lastAnimationY = 0f
    /**
     * Starts true, so the panel begins as shown until the counter reaches counterScrollMaxY.
     */
    private var lastFloatingState = true

    var isEnabled = true
        set(value) {
            // Reruns checkFloating only on a real change; false forces the hidden position.
            if (field != value) {
                field = value
                checkFloating()
            }
        }

    init {
        offset = if (isTopStyle)
            layoutParams.topMargin
        else
            layoutParams.bottomMargin
        // Top style gives min -d20 and max d80, so the panel shows at -d20 or less and hides at
        // d80 or more; bottom style swaps these to -d80 and d20.
        counterScrollMinY = -if (isTopStyle) Dimens.d20 else Dimens.d80
        counterScrollMaxY = if (isTopStyle) Dimens.d80 else Dimens.d20


        screen.setTag(tagFloating, this)
        screen.addView(panel, layoutParams)

        // checkFloating exits early while detached, so attaching is what places the panel for the
        // first time.
        panel.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                isAttached = true
                checkFloating()
            }

            override fun onViewDetachedFromWindow(v: View) {
                isAttached = false
            }
        })
        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With a dynamic header, first visible index 0 or 1 pins the counter to min
                // (shown). Without one, the same happens when item 0 is visible with its top above
                // -d50. Otherwise a reversal restarts from 0: counter 60 with dy -10 gives
                // min(60,0)-10 = -10.
                counterScrollY = if (dynamicHeaderManager != null) {
                    if (listView.getFirstVisibleIndex() <= 1)
                        counterScrollMinY
                    else
                        (if (dy > 0) Math.max(counterScrollY, 0) else Math.min(counterScrollY, 0)) + dy
                } else if (listView.getFirstVisibleIndex() == 0 && listView.topOffsetForFirstVisible > -Dimens.d50) {
                    counterScrollMinY
                } else {
                    (if (dy > 0) Math.max(counterScrollY, 0) else Math.min(counterScrollY, 0)) + dy
                }
                checkFloating()
            }
        })
    }

    private fun checkFloating() {
        if (!isAttached) return
        val height = panel.measuredHeight
        // Zero height means the panel is not measured yet, so it is hidden and checked again on a
        // message posted to the current thread's looper; if the height is still zero then, nothing
        // retries until the next call.
        if (height == 0) {
            invisible(panel)
            Handler().post {
                if (panel.measuredHeight != 0) {
                    visible(panel)
                    checkFloating()
                }
            }
            return
        } else {
            visible(panel)
        }
        // Between the two thresholds the previous state is kept, so small back-and-forth scrolling
        // does not toggle the panel.
        val forceFloating: Boolean = if (isEnabled) {
            when {
                counterScrollY <= counterScrollMinY -> true
                counterScrollY >= counterScrollMaxY -> false
                else -> lastFloatingState
            }
        } else {
            false
        }
        // Top style with header 100, height 60 and offset 10 gives 50 when hidden and 100 when
        // shown; bottom style with offset 10 gives 70 when hidden and 0 when shown.
        val requestYFloating = if (!forceFloating)
            if (isTopStyle) (lastDynamicHeaderHeight - height + offset).toFloat() else (offset + height).toFloat()
        else
            if (isTopStyle) lastDynamicHeaderHeight.toFloat() else 0f
        if (lastAnimationY != requestYFloating) {
            // end() jumps any running animation to its final value before a new target is applied.
            lastAnimation?.end()
            lastAnimation = null
            // Animates only when the state flips; changes in header height alone snap at once, so
            // the panel follows the header as it moves.
            if (lastFloatingState != forceFloating) {
                val anim = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, requestYFloating)
                anim.duration = 250


                anim.start()
                lastAnimation = anim
            } else {
                panel.translationY = requestYFloating
            }
            lastAnimationY = requestYFloating
        }
        lastFloatingState = forceFloating
    }

    /**
     * Stores the header height that the top-style targets are based on.
     */
    override fun onHeaderScroll(lastDynamicHeaderHeight: Int) {
        this.lastDynamicHeaderHeight = lastDynamicHeaderHeight
        checkFloating()
    }

    override fun onInitHeader(manager: DynamicHeaderManager, page: DataDynamicHeaderPage) {
        // A non-null manager switches the scroll listener to the first-visible-index rule; page is
        // not used.
        dynamicHeaderManager = manager
    }
}
