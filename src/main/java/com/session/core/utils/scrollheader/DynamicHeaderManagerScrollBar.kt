/*
 * Builds the horizontally scrolling tab strip for DynamicHeaderManager: a HorizontalScrollView
 * holding one blank content view whose measured width is the sum of the tab widths plus padding on
 * both sides. On ACTION_UP, a short tap is matched to a tab by walking the page tab widths, and
 * the manager is then told to switch page. Scrolling to a page centres its tab, either animated
 * through the view's own scroller or by setting the offset directly. fillDrawConst copies the
 * scroll offset and the visible tab range into manager.drawConst. calculatePanelWidth stretches
 * the tabs when they are narrower than the display.
 */
package com.session.core.utils.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.OverScroller
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.sendEvent
import com.session.core.ui.UIShell
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.session.core.utils.InvokeHelper
import com.garraria.Dimens
import com.garraria.shorts.LPR

internal class DynamicHeaderManagerScrollBar(private val manager: DynamicHeaderManager,
                                             private val style: DynamicHeaderManagerTabsStyle,
                                             tabWidth: Int,
                                             tabsHeight: Int,
                                             private val scrollType: ScrollType,
                                             padding: Int)
{

    private val viewContent: View
    var padding: Int
    private var isActiveScroll = true
    private var tabsOffsetY = 0
    var tabWidth: Int = 0
    var tabsHeight: Int = 0


    val scrollView: HorizontalScrollView


    /**
     * Looked up lazily through InvokeHelper; it is null if the lookup fails or the value is not an
     * OverScroller, and customSmoothScrollBy then uses the stock smooth scroll.
     */
    private val myScroller : OverScroller? by lazy {
        InvokeHelper.createField(HorizontalScrollView::class.java, "mScroller")
            ?.get(scrollView) as? OverScroller
    }


    private val context : Context get() = manager.baseScreen.context

    init
    {
        this.tabWidth = tabWidth
        this.tabsHeight = tabsHeight
        this.padding = padding


        // Draws nothing itself; it exists so the scroll view has a content width to scroll across.
        viewContent = object : View(context)
        {

            private var lastX = 0f


            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(event: MotionEvent): Boolean
            {

                lastX = event.x
                return super.onTouchEvent(event)
            }


            override fun dispatchTouchEvent(event: MotionEvent) = if (isActiveScroll) super.dispatchTouchEvent(
                event
            ) else false

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
            {

                // The incoming specs are ignored. For example, three 100px tabs with padding 10
                // measure 320 wide.
                super.onMeasure(
                    getMeasureSpec(tabsWidth + padding + padding),
                    getMeasureSpec(this@DynamicHeaderManagerScrollBar.tabsHeight)
                )
            }


            override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
            {

                super.onLayout(changed, left, top, right, bottom)
                val curPage = manager.currentPage
                // Scroll positions depend on measured widths, so the current page is re-centred
                // without animation after a size change; -1 means there is no page.
                if (changed && curPage != -1) scrollToInternal(curPage, false)
            }


            init
            {

                setupIgnoreSwipeable(this)
            }

        }


        scrollView = object : HorizontalScrollView(context)
        {

            private var scrollTouchX = 0f
            private var scrollTouchY = 0f

            override fun dispatchTouchEvent(event: MotionEvent) = if (isActiveScroll) super.dispatchTouchEvent(
                event
            ) else false

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(event: MotionEvent): Boolean
            {

                if (event.action == MotionEvent.ACTION_DOWN)
                {
                    // Закэшировать начальные точки
                    scrollTouchX = event.x
                    scrollTouchY = event.y
                } else if (event.action == MotionEvent.ACTION_UP)
                {
                    // Проверить - тап ли это - не должно быть большого смещения
                    if (Math.abs(event.x - scrollTouchX) < Dimens.f8
                        && Math.abs(event.y - scrollTouchY) < Dimens.f8
                    )
                    {
                        // clickX converts the touch into content coordinates, and acc walks the
                        // tab left edges after the left padding. For example, with padding 10,
                        // widths 100 and 120, scrollX 50 and a touch at 80, clickX is 130, which
                        // falls inside 110..230, so pageIndex is 1. A touch exactly on an edge
                        // matches no tab.
                        var acc = padding
                        val clickX = scrollTouchX + scrollX
                        var pageIndex = 0
                        for (cpage in manager.pages ?: emptyList())
                        {
                            val tabWidth = cpage.calculateTabWidth(style)
                            if (acc < clickX && acc + tabWidth > clickX)
                            {
                                // найден тап
                                performClick()
                                // Tapping the already selected tab sends the top-bar click event
                                // instead of selecting it again.
                                if (pageIndex == manager.currentPage)
                                {
                                    UIShell.eventClickTopBar.sendEvent()
                                } else
                                {
                                    manager.setPage(pageIndex, true)
                                }
                                return true
                            }
                            acc += tabWidth
                            ++pageIndex
                        }
                    }
                }

                // Drags and non-tap events go on to normal scrolling.
                return super.onTouchEvent(event)
            }
        }.apply {

            isHorizontalScrollBarEnabled = false
            addView(viewContent)
            layoutParams = LPR.create(this@DynamicHeaderManagerScrollBar.tabsHeight).get()
        }

    }

    /**
     * The target is clamped to 0..maxX. For example, with content 1000, a view 400 wide and no
     * padding, maxX is 600; scrollX 500 with dx 300 becomes a target of 600 and a dx of 100,
     * animated over 500ms.
     */
    private fun customSmoothScrollBy(dx: Int, dy: Int) {
        if (myScroller == null) {
            scrollView.smoothScrollBy(dx, dy)
            return
        }
        if (scrollView.getChildCount() == 0) {
            // can't scroll
            return
        }
        val widthMinusRight = scrollView.getMeasuredWidth() - scrollView.getPaddingRight()
        val widthMinusPaddings = widthMinusRight - scrollView.getPaddingLeft()
        val right = scrollView.getChildAt(0).getWidth()
        val maxX = maxOf(0, right - widthMinusPaddings)
        val targetScrollX = scrollView.scrollX + dx

        val finalTargetScrollX = maxOf(0, minOf(targetScrollX, maxX))
        val finalTargetScrollDx = finalTargetScrollX - scrollView.getScrollX()

        myScroller?.startScroll(scrollView.scrollX, scrollView.scrollY, finalTargetScrollDx, 0, 500)
        // Asks for redraws so the scroll view advances the scroller on the following frames.
        scrollView.postInvalidateOnAnimation()
    }

    private fun customSmoothScrollTo(x: Int, y: Int)
    {
        customSmoothScrollBy(x - scrollView.scrollX, y - scrollView.scrollY)
    }

    private fun getCurrentTabWidth(): Int
    {

        // Falls back to style.minWidth when pages is null or currentPage is out of range, such as
        // -1.
        return manager.pages?.getOrNull(manager.currentPage)?.calculateTabWidth(style) ?: style.minWidth
    }

    /**
     * Recomputed on every read from each page's calculateTabWidth.
     */
    private val tabsWidth: Int
        get()
        {

            var width = 0
            manager.pages?.forEach { width += it.calculateTabWidth(style) }
            return width
        }

    /**
     * Returns the summed widths of the tabs before index; an index past the end gives the full
     * width.
     */
    private fun getTabsWidthUntil(index: Int): Int
    {

        if (index <= 0) return 0
        var width = 0
        manager.pages?.forEachIndexed { i, page ->
            if (i == index) return width
            width += page.calculateTabWidth(style)
        }

        return width
    }

    private fun scrollToInternal(index: Int, animation: Boolean)
    {

        // Выбранный таб ставится по центру видимой области
        val fullWidth = scrollView.measuredWidth
        // The centring uses the current page's tab width, not the width of the tab at index. For
        // example, with a view 400 wide and a current tab 100 wide, outLen is 300; index 2 with
        // widths 100 and 120 and padding 10 gives totalWidth 230 and needX 80.
        val outLen = fullWidth - getCurrentTabWidth()

        val totalWidth = getTabsWidthUntil(index) + padding
        val needX = totalWidth - outLen / 2
        if (animation)
        {
            customSmoothScrollTo(needX, 0)
        } else
        {
            scrollView.scrollX = needX
        }

    }

    fun calculatePanelWidth()
    {

        val pages = manager.pages
        if (pages != null)
        {

            // Each page is invalidated first so its width is recalculated. If the total including
            // panelPadding on both sides is below displayWidth, every cacheWidth is scaled by k.
            // For example, display 1080, addV 20 and tabs 500 give k = 1060/500 = 2.12.
            val addV = style.panelPadding * 2
            var w = addV
            pages.forEach {
                it.invalidate()
                w += it.calculateTabWidth(style)
            }

            if (w < displayWidth)
            {
                val k = (displayWidth - addV).toFloat() / (w - addV).toFloat()

                pages.forEach {

                    it.hasScaling = true
                    it.cacheWidth = it.cacheWidth?.times(k)?.toInt()
                }
            }
        }

        // The content view remeasures to take up the new tab widths.
        viewContent.requestLayout()
    }

    fun fillDrawConst()
    {

        val drawConst = manager.drawConst
        drawConst.tabsOffsetY = tabsOffsetY
        // This is the on-screen x of the first tab's left edge.
        drawConst.tabsOffsetX = padding - scrollView.scrollX
        manager.pages?.run {

            var x = drawConst.tabsOffsetX

            drawConst.tabsOffsetVisibleFrom = x
            drawConst.tabsVisibleFrom = 0
            drawConst.tabsVisibleUntil = 0

            for (page in this)
            {
                val end = x + page.calculateTabWidth(style)
                when
                {

                    // Tabs ending left of 0 push both counters forward, and tabsOffsetVisibleFrom
                    // becomes the first visible tab's left edge. For example, with offset -150,
                    // widths 100 each and a header 150 wide, the loop ends with from=1, until=3
                    // and offsetVisibleFrom -50. A tab ending exactly at 0 counts as visible.
                    end < 0 ->
                    {

                        drawConst.tabsOffsetVisibleFrom = end
                        ++drawConst.tabsVisibleFrom
                        drawConst.tabsVisibleUntil = drawConst.tabsVisibleFrom
                    }
                    x < manager.header.measuredWidth ->
                    {

                        ++drawConst.tabsVisibleUntil
                    }
                    else -> break
                }

                x = end
            }
        }

        drawConst.tabWidth = tabWidth
        drawConst.tabsHeight = tabsHeight

    }

    fun onLayoutBar(progress: Float, containerHeight: Int)
    {

        // Only AlwaysBottom positions the strip, placing it bottomMargin above the container
        // bottom.
        when (val scroll = scrollType)
        {

            is ScrollType.AlwaysBottom ->
            {
                tabsOffsetY = containerHeight - scroll.bottomMargin - tabsHeight
                val currentTransY = scrollView.translationY.toInt()
                // The translation is changed only while it is still 0 or progress is at 0 or 1, so
                // intermediate progress values never move the strip.
                if (currentTransY == 0 || progress == 0f || progress == 1f)
                {

                    if (currentTransY != tabsOffsetY)
                    {

                        if (currentTransY == 0)
                        {
                            // On the first move away from 0, the content view is laid out again on
                            // a later pass.
                            scrollView.post {
                                viewContent.requestLayout()
                            }
                        }

                        scrollView.translationY = tabsOffsetY.toFloat()
                    }

                }
            }
        }
    }

    fun scrollTo(index: Int, smoothly: Boolean)
    {
        // -1 means there is no page, so nothing scrolls.
        if (index != -1)
        {

            // Пока содержимое не измерено, прокрутка откладывается до следующего прохода
            if (viewContent.measuredWidth == 0) scrollView.post { scrollToInternal(index, smoothly) }
            else scrollToInternal(index, smoothly)

        }

    }

}
