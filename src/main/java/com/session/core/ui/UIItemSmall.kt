/*
 * A card that lays out its rows itself. setData stores the rows and adds their custom views as
 * children. onMeasure records each row's top in rowTops and sums the height; onLayout places
 * custom views at those tops; onDraw paints the background, the header, drawer rows and text rows
 * there. rowTops is filled only by onMeasure, so drawing and touch handling need a measure pass
 * after setData. A press highlights the whole card, and on release a drawer row under the finger
 * may take the tap.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.garraria.AppResources
import com.garraria.Dimens

/**
 * A card made of rows laid out top to bottom: texts, custom views and drawers (rows drawn in code,
 * see DataItemSmallDrawer), optionally under an author header. Taps on a drawer row go to it
 * first, then to the card's click listener.
 */
open class UIItemSmall(context: Context) : ViewGroup(context) {

    /**
     * One row of the card; the first of dataItemSmallDrawer, customView and text that is set is
     * shown.
     */
    class DataItemSmall {
        var dataItemSmallDrawer: DataItemSmallDrawer? = null
        var customView: View? = null
        /** Height of the custom view; null measures it. */
        var customViewHeight: Int? = null
        var text: CharSequence? = null
        var fontsize: Int = 15
        var fonttypeface: String = "OpenSans-Regular.ttf"
        var color: Int = Color.BLACK
        var lineSpacing: Float = 1f
        var paddingTop: Int = Dimens.d10
    }

    /**
     * The card's background, and the colour it takes while pressed (null: no highlight).
     */
    class BackgroundDrawer {
        var color: Int = Color.WHITE
        var highlightColor: Int? = 0xFFF2F2F2.toInt()
    }

    val backgroundDrawer = BackgroundDrawer()

    /**
     * Space under the last row.
     */
    var spaceHeight: Int = Dimens.d10

    private var paddingBottomText = Dimens.d10
    private var items: List<DataItemSmall> = emptyList()
    /**
     * Top of each row's content, below its paddingTop, indexed like items; written by onMeasure
     * and read by onLayout, onDraw and onTouchEvent.
     */
    private val rowTops = ArrayList<Int>()
    /**
     * Keyed by row object, so the cache only holds for the current rows; setData clears it.
     */
    private val textLayouts = HashMap<DataItemSmall, StaticLayout>()
    private val paintBackground = Paint()
    private val paintHeader = TextPaint().apply { isAntiAlias = true }
    private var headerTitle: CharSequence? = null
    private var headerSubtitle: CharSequence? = null
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; onDraw picks the highlight
     * colour from it.
     */
    private var isPressedCard = false

    init {
        setWillNotDraw(false)
        isClickable = true
    }

    private var paddingTopText = 0

    /**
     * Space above the first row.
     */
    fun setPaddingTopText(padding: Int) {
        paddingTopText = padding
        requestLayout()
    }

    fun setPaddingBottomText(padding: Int) {
        paddingBottomText = padding
        requestLayout()
    }

    /**
     * Shows the rows. The header (title and subtitle) is drawn above them unless hideHeader;
     * headerImage is the author's photo url, which cards without a header leave null.
     */
    fun setData(
        hideHeader: Boolean,
        headerImage: String?,
        headerTitle: CharSequence?,
        headerSubtitle: CharSequence?,
        items: ArrayList<DataItemSmall>,
        relayout: Boolean
    ) {
        this.headerTitle = if (hideHeader) null else headerTitle
        this.headerSubtitle = if (hideHeader) null else headerSubtitle
        // A copy, so later changes to the caller's list do not change the rows until setData is
        // called again.
        this.items = ArrayList(items)
        textLayouts.clear()
        // Custom views of the old rows are dropped, those of the new rows added.
        removeAllViews()
        items.forEach { item ->
            item.customView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                addView(view)
            }
        }
        // With relayout false, rowTops keeps the old rows' positions until something else triggers
        // a measure pass.
        if (relayout) requestLayout()
        invalidate()
    }

    /**
     * The rows' heights changed (a drawer's for example).
     */
    fun invalidateSize() {
        requestLayout()
        invalidate()
    }

    /**
     * The header takes 50 only while a title is set; hideHeader clears the title, so a hidden
     * header takes no space.
     */
    private fun headerHeight(): Int = if (headerTitle == null) 0 else Dimens.d50

    private fun textLayout(item: DataItemSmall, width: Int): StaticLayout {
        val cached = textLayouts[item]
        // A layout is reused only at the same width; a different width rebuilds and replaces it.
        if (cached != null && cached.width == width) return cached
        val paint = TextPaint().apply {
            isAntiAlias = true
            textSize = AppResources.getRealSizeInt(item.fontsize).toFloat()
            // The font file name only chooses between bold and regular: any name containing
            // "Bold", which includes "SemiBold", gets the default bold face.
            typeface = if (item.fonttypeface.contains("Bold") || item.fonttypeface.contains("SemiBold")) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            color = item.color
        }
        val text = item.text ?: ""
        @Suppress("DEPRECATION")
        val layout = StaticLayout(text, paint, width.coerceAtLeast(0), Layout.Alignment.ALIGN_NORMAL, item.lineSpacing, 0f, false)
        textLayouts[item] = layout
        return layout
    }

    private val sideMargin get() = Dimens.d16

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example: header 50, paddingTopText 0, and one text row with paddingTop 10, a 40-tall
        // layout and paddingBottomText 10 give a row top of 60 and y of 110; spaceHeight 10 makes
        // the card 120 tall.
        var y = headerHeight() + paddingTopText
        rowTops.clear()
        items.forEach { item ->
            y += item.paddingTop
            rowTops.add(y)
            val drawer = item.dataItemSmallDrawer
            val view = item.customView
            // The first of drawer, custom view and text that is set decides the row height; a row
            // with none of them takes only its paddingTop.
            y += when {
                drawer != null -> drawer.calculateHeight(width)
                view != null -> {
                    val fixed = item.customViewHeight
                    // A custom view spans the full card width; without customViewHeight it chooses
                    // its own height.
                    view.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        if (fixed != null) MeasureSpec.makeMeasureSpec(fixed, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    view.measuredHeight
                }
                // Text gets the width minus both side margins, the same width onDraw passes, so
                // the cached layout is reused there.
                item.text != null -> textLayout(item, width - sideMargin * 2).height + paddingBottomText
                else -> 0
            }
        }
        setMeasuredDimension(width, y + spaceHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        items.forEachIndexed { index, item ->
            val view = item.customView ?: return@forEachIndexed
            if (item.dataItemSmallDrawer != null) return@forEachIndexed
            val top = rowTops.getOrNull(index) ?: return@forEachIndexed
            // Custom views start at x 0, not at sideMargin, and keep the width onMeasure gave
            // them.
            view.layout(0, top, view.measuredWidth, top + view.measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While pressed, a null highlightColor falls back to the normal colour.
        paintBackground.color = if (isPressedCard) backgroundDrawer.highlightColor ?: backgroundDrawer.color else backgroundDrawer.color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paintBackground)
        headerTitle?.let { title ->
            paintHeader.textSize = AppResources.getRealSizeInt(15).toFloat()
            paintHeader.typeface = Typeface.DEFAULT_BOLD
            paintHeader.color = Color.BLACK
            canvas.drawText(title.toString(), sideMargin.toFloat(), Dimens.d22.toFloat(), paintHeader)
            headerSubtitle?.let {
                paintHeader.textSize = AppResources.getRealSizeInt(12).toFloat()
                paintHeader.typeface = Typeface.DEFAULT
                paintHeader.color = 0xFF999999.toInt()
                canvas.drawText(it.toString(), sideMargin.toFloat(), Dimens.d40.toFloat(), paintHeader)
            }
        }
        items.forEachIndexed { index, item ->
            val top = rowTops.getOrNull(index) ?: return@forEachIndexed
            val drawer = item.dataItemSmallDrawer
            // Drawers draw in row coordinates: the canvas is moved so the row's top is 0, and
            // onTouchEvent subtracts the same top from the touch y.
            if (drawer != null) {
                canvas.save()
                canvas.translate(0f, top.toFloat())
                drawer.draw(canvas, item)
                canvas.restore()
            } else if (item.customView == null && item.text != null) {
                canvas.save()
                canvas.translate(sideMargin.toFloat(), top.toFloat())
                textLayout(item, width - sideMargin * 2).draw(canvas)
                canvas.restore()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isPressedCard = true
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                isPressedCard = false
                invalidate()
                items.forEachIndexed { index, item ->
                    val drawer = item.dataItemSmallDrawer ?: return@forEachIndexed
                    val top = rowTops.getOrNull(index) ?: return@forEachIndexed
                    val height = drawer.calculateHeight(width)
                    // A drawer that returns true from onClick ends handling with true, so super
                    // never runs and the card's own click listener is not called for that tap.
                    if (event.y >= top && event.y < top + height && drawer.onClick(event.x, event.y - top)) return true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                isPressedCard = false
                invalidate()
            }
        }
        // The card is made clickable in init, so super's handling takes the rest of the gesture
        // and runs the click listener on release.
        return super.onTouchEvent(event)
    }
}
