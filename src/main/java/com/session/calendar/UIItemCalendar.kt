/*
 * Custom-drawn list row for one calendar hour: setData turns each plugin post into a colored block
 * with a time-and-title text layout and an optional counter bubble, onMeasure stacks the block
 * heights, onDraw paints them, and a click maps the last touch point back to a block to open it.
 * The measure, draw and hit-test passes repeat the same y arithmetic, so margin and padding
 * changes must stay in step across all three. touchX and touchY, written in onTouchEvent, are
 * shared with the click handler.
 */
package com.session.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import android.view.MotionEvent

import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.DateFormats
import com.garraria.AppResources
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

import kotlin.math.max

class UIItemCalendar(context: Context) : BaseViewItem<DataItemCalendar>(context){
    /**
     * Hour label built in setData; onDraw reads it, so setData must run before the first draw or
     * the lateinit access throws.
     */
    private lateinit var slHour: StaticLayout
    /**
     * One entry per post, rebuilt on each setData, in the top-to-bottom order used for both
     * drawing and hit-testing.
     */
    private val drawElements = ArrayList<DrawElement>()
    private val counterItem = counters.createCounterItemManager(this)
    private val padTopElement = Dimens.d6
    private val padBottomElement = Dimens.d10
    private val padLeftElement = Dimens.d16
    private val padRightElement = Dimens.d8
    /**
     * Blocks start at this x, leaving the left strip free for the hour label.
     */
    private val marginLeftElement = Dimens.d60
    private val marginRightElement = Dimens.d5
    private val marginTopElement = Dimens.d5

    /**
     * Last touch position, recorded in onTouchEvent before the base class dispatches the click.
     */
    private var touchX = 0
    private var touchY = 0

    init {
        setWillNotDraw(false)
        minimumHeight = Dimens.d35
        click {
            // find the element under the last touch point and open it
            var yPos = 0
            drawElements.forEach {
                yPos += marginTopElement
                // Rebuilds the rect onDraw uses: if the top margin, top padding and bottom padding
                // were 5, 6 and 10 and the first layout were 40 high, the first block would span y
                // 5 to 61.
                Paints.Rect.set(marginLeftElement,
                    yPos,
                    (AppResources.getW() - marginRightElement).toInt(),
                    yPos + padTopElement + it.sl.height + padBottomElement)
                if (Paints.Rect.contains(touchX, touchY)) {
                    searchNavShell()?.apply {
                        it.data.opener.invoke(this, it.data.payload)
                    }
                    // Stops at the first hit, so one click opens at most one block.
                    return@click
                }
                // Moves past this block; the next block's top margin is added at the start of the
                // next iteration.
                yPos += padTopElement +
                        it.sl.height +
                        padBottomElement
            }
        }
    }


    override fun setData(data: DataItemCalendar) {
        slHour = Paints.GetSL(
            getTextNum(data.hour),
            "OpenSans-Regular.ttf",
            12,
            Color.BLACK
        )

        drawElements.clear()
        // Text width inside a block: screen width minus both margins and the left padding, with
        // padRightElement subtracted twice.
        val labelWidth = (
                (AppResources.getW() - marginLeftElement - marginRightElement)
                        - padLeftElement
                        - padRightElement
                        - padRightElement).toInt()

        val draw = data.posts.map {
            val post = it.post
            // The single counterItem is re-targeted to each post in turn, so after the loop it
            // refers to the last post.
            counterItem.setData(
                "calendar_posts_count",
                post.id
            )
            counterItem.tryRead()
            val s = CharsStyler.create()
            // A bubble exists only when the combined comment and like count is above zero; a count
            // of 0 leaves bubble null and gives the text the full labelWidth.
            val bubble = counters.getCountForCounters(
                ICountersHelper.getPostCommentsKey(post.id),
                ICountersHelper.getPostLikesKey(post.id)
            ).takeIf { it > 0 }?.let {
                counters.createDrawableCounterBubble(null, DataBubbleSettings(
                    gray = true
                )).apply {
                    setFixedData(it)
                }
            }
            // Time text is "from - to" when both dates exist, only the start when just it exists,
            // the to_time string formatted with the end when just it exists, and empty otherwise.
            var time = ""
            val dFrom = post.calendar_date_from
            val dTo = post.calendar_date_to
            if (dFrom != null && dTo != null) {
                val format = DateFormats.HourMinute
                time = "${format.format(post.calendar_date_from)} - ${format.format(post.calendar_date_to)}"
            } else if (dFrom != null) {
                time = DateFormats.HourMinute.format(dFrom)
            } else if (dTo != null) {
                time = AppResources.getStr("to_time")
                time = String.format(time, DateFormats.HourMinute.format(dTo))
            }
            s.append(time, 12, Color.WHITE)
            s.append("\n")
            s.append(post.title ?: "", 16, Color.WHITE)
            // Narrows the text by the bubble's width so the bubble fits at the block's right edge.
            val slTitle = Paints.GetSL(
                s.get(),
                labelWidth - (bubble?.intrinsicWidth ?: 0),
                "OpenSans-SemiBold.ttf",
                20,
                Color.WHITE
            )

            // The block color is derived from the post title through GenerateColor.
            DrawElement(slTitle.wrap(),
                BitmapHelper.GenerateColor(post.title, null),
                it, bubble)
        }
        drawElements.addAll(draw)
    }

    override fun onDraw(canvas: Canvas) {
        // The white background and a light gray divider one unit high along the bottom edge are
        // painted before the super call.
        canvas.drawColor(Color.WHITE)
        Paints.Rect
            .set(0,
                measuredHeight - Dimens.d1,
                measuredWidth,
                measuredHeight)
        Paints.StrokePaint.apply {
            color = 0xFFEEEEEE.toInt()
            strokeWidth = Dimens.f1
            canvas.drawRect(Paints.Rect, this)
        }
        super.onDraw(canvas)
        canvas.save()
        // The hour label sits at a fixed offset from the top-left corner.
        canvas.translate(Dimens.f16, Dimens.f10)
        slHour.draw(canvas)
        canvas.restore()

        var yPos = 0
        drawElements.forEach {
            yPos += marginTopElement
            Paints.FillPaint.apply {
                color = it.color
                Paints.Rect
                    .set(marginLeftElement,
                        yPos,
                        (AppResources.getW() - marginRightElement).toInt(),
                        yPos + padTopElement + it.sl.height + padBottomElement)
                canvas.drawRect(Paints.Rect, this)
            }
            canvas.save()
            canvas.translate(
                Paints.Rect.left.toFloat() + padLeftElement,
                Paints.Rect.top + padTopElement.toFloat()
            )
            it.sl.draw(canvas)
            canvas.restore()
            it.bubble?.apply {
                // The bubble is right-aligned inside the right padding and centered vertically
                // within the block.
                draw(canvas,
                    Paints.Rect.right - padRightElement - intrinsicWidth,
                    Paints.Rect.top + ((Paints.Rect.height() - intrinsicHeight) / 2))
            }
            yPos += padTopElement +
                    it.sl.height +
                    padBottomElement
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the sum of each block's top margin plus its padded text height, with
        // Dimens.d35 as the floor, so an hour with no posts keeps the minimum row height; the
        // width spec passes through unchanged.
        var yPos = 0
        drawElements.forEach {
            yPos += marginTopElement
            yPos += padTopElement +
                    it.sl.height +
                    padBottomElement
        }
        super.onMeasure(
            widthMeasureSpec,
            max(yPos, Dimens.d35).getMeasureSpec())
    }

    /**
     * Only records the coordinates; all touch handling stays with the base class.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        event.apply {
            touchX = x.toInt()
            touchY = y.toInt()
        }
        return super.onTouchEvent(event)
    }

    /**
     * Zero-pads single digits, e.g. 7 gives 07:00 and 14 gives 14:00; a null hour gives an empty
     * label.
     */
    private fun getTextNum(num: Int?): String {
        var str = ""
        num?.apply {
            str = (if (num < 10) "0" else "") +
                    "$num:00"
        }
        return str
    }

    /**
     * Per-post draw data: the wrapped text layout, fill color, source entry used when opening, and
     * optional bubble.
     */
    private class DrawElement(
        val sl: StaticLayoutWrapper,
        val color: Int,
        val data: DataItemCalendarPlugin,
        val bubble: BaseDrawableCounterBubble?
    )
}
