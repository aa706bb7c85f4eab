/*
 * Draws at most maxPoints dots centred in the view for a gallery of count pages, and redraws
 * whenever the view pager changes page. setGallery sets the count and builds the "+N" label for
 * the pages beyond the dots. onDraw lays out the dots, draws that label after them and records its
 * rectangle in rectAddButton. onTouchEvent keeps the last touch point so it can be tested against
 * that rectangle.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.text.StaticLayout
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPosts
import com.session.core.ui.UIViewPager
import com.garraria.Dimens
import com.garraria.Paints

/**
 * The page dots under a post's gallery, the current page's dot marked. Galleries of more pages
 * than dots end with a "+N" button (rectAddButton) for the pages not shown.
 */
@SuppressLint("ViewConstructor")
class UIPanelPostGalleryPoints(val viewPager: UIViewPager) : View(viewPager.context) {

    companion object {
        @JvmField
        val heightPoints = Dimens.d20

        private const val maxPoints = 5
        private val pointSize = Dimens.d6
        private val pointStep = Dimens.d12
    }

    private var count = 0
    private var slMore: StaticLayout? = null

    /** Where the "+N" button is drawn; empty when there is none. */
    val rectAddButton = Rect()

    /** The last touch, in this view's coordinates. */
    var lastX = 0
        private set
    var lastY = 0
        private set

    init {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
    }

    fun setGallery(gallery: List<DataPosts.DataPostFile>) {
        count = gallery.size
        // Example: 8 files give 5 dots and the label "+3". A gallery of 5 or fewer gets no label.
        slMore = if (count > maxPoints) Paints.GetSL("+${count - maxPoints}", "OpenSans-SemiBold.ttf", 11, 0xFF999999.toInt()) else null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Cleared on every draw so that a label from an earlier gallery cannot leave a stale
        // rectangle behind.
        rectAddButton.setEmpty()
        // A single page needs no dots.
        if (count < 2) return
        val points = minOf(count, maxPoints)
        val more = slMore
        // The total width is pointStep times (points - 1), plus one dot, plus Dimens.d8 and the
        // label when there is one. This whole group is what gets centred.
        val width = (points - 1) * pointStep + pointSize + (more?.let { Dimens.d8 + it.width } ?: 0)
        var x = (measuredWidth - width) / 2f
        val cy = measuredHeight / 2f
        val current = viewPager.currentItem
        for (i in 0 until points) {
            // Pages past the last dot keep that last dot marked. For example, on page index 6 of
            // 8, dot index 4 is coloured.
            Paints.FillPaint.color = if (i == minOf(current, points - 1)) 0xFF00AAFF.toInt() else 0xFFCCCCCC.toInt()
            canvas.drawCircle(x + pointSize / 2f, cy, pointSize / 2f, Paints.FillPaint)
            x += pointStep
        }
        more?.let {
            // After the loop, x is one step past the last dot's left edge. Stepping back, then
            // adding one dot and Dimens.d8, places the label exactly where the width sum reserved
            // it.
            val left = (x - pointStep + pointSize + Dimens.d8).toInt()
            val top = ((measuredHeight - it.height) / 2f).toInt()
            // The rectangle spans the full view height, not just the label's height.
            rectAddButton.set(left, 0, left + it.width, measuredHeight)
            canvas.save()
            canvas.translate(left.toFloat(), top.toFloat())
            it.draw(canvas)
            canvas.restore()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The point is recorded for every event before the default handling, so it matches the
        // event being handled.
        lastX = event.x.toInt()
        lastY = event.y.toInt()
        return super.onTouchEvent(event)
    }
}
