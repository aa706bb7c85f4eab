/*
 * Draws up to maxCircleCount round avatars that overlap horizontally, each on a white rim circle,
 * with the width derived from the height measured in onMeasure. setData replaces the
 * BitmapPaintGetter list, destroying the old getters, and then triggers a relayout or a redraw.
 * When a layout is given, that view is handed to the getters, and no layout or invalidate is
 * requested here.
 */
package com.session.core_ui.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.view.View

import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic

class AvatarStackView(
    context: Context,
    val maxCircleCount: Int = 5,
    private val isFirstOnTop: Boolean = true
): View(context) {

    private val listPeopleBitmaps = ArrayList<BitmapPaintGetter>()

    var panelHeight = 0
        set(value) {
            // Example: a height of 60 gives rimWidth 3 and spreadOffsetX 40, and the cached clip
            // path is dropped so it is rebuilt at the new size.
            if (field != value) {
                field = value
                rimWidth = value / 20
                spreadOffsetX = (value * 2 / 3)
                path = null
            }
        }

    var panelWidth = 0

    private var path: Path? = null

    private var rimWidth = 0
    private var spreadOffsetX = 0

    private fun calculatePanelWidth() {
        panelWidth =
            if (listPeopleBitmaps.isNotEmpty()) {
                // Each extra avatar adds one spread offset, so three avatars at height 60 give 60
                // + 2 × 40 = 140.
                panelHeight + ((listPeopleBitmaps.size - 1) * spreadOffsetX)
            }
            else 0
    }

    override fun onDraw(canvas: Canvas) {
        if (listPeopleBitmaps.isEmpty()) return
        val fullHeight = panelHeight
        if (fullHeight <= 0) return

        val round = fullHeight / 2f

        val itemSize = (fullHeight - rimWidth - rimWidth)
        val round2 = itemSize.toFloat() / 2f

        Paints.FillPaint.color = Color.WHITE

        // Reversed order draws the first avatar last, so it ends up on top of the others.
        val r = if (isFirstOnTop) listPeopleBitmaps.withIndex().reversed() else listPeopleBitmaps.withIndex()
        r.forEach {
            val offsetX = spreadOffsetX * it.index

            val rectF = Paints.RectF
            rectF.set(
                offsetX.toFloat(),
                0f,
                (offsetX + fullHeight).toFloat(),
                (fullHeight + 0).toFloat()
            )
            canvas.drawRoundRect(rectF, round, round, Paints.FillPaint)

            // Avatars without a loaded bitmap still get their white circle.
            val bitmap = it.value.bitmap ?: return@forEach
            // The clip path is kept and rebuilt after the panel height changes
            val clipPath = path ?: Path().apply {
                rectF.set(0f, 0f, itemSize.toFloat(), itemSize.toFloat())
                addRoundRect(rectF, round2, round2, Path.Direction.CCW)
            }.also { path = it }

            canvas.save()
            // The path is built at the origin, so translating by the rim places it inside each
            // avatar's white circle.
            canvas.translate((offsetX + rimWidth).toFloat(), (rimWidth + 0).toFloat())
            canvas.clipPath(clipPath)
            val rect = Paints.Rect
            rect.set(0, 0, itemSize, itemSize)
            ImageDrawer.DrawImage(canvas, bitmap, rect, true)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        panelHeight = heightMeasureSpec.getMeasureSize()
        calculatePanelWidth()
        super.onMeasure(panelWidth.getMeasureSpec(), heightMeasureSpec)
    }

    fun setData(people: List<DataResultDynamic>, layout: View?) {
        val oldSize = listPeopleBitmaps.size
        listPeopleBitmaps.forEach {
            it.destroy()
        }
        listPeopleBitmaps.clear()
        // People beyond maxCircleCount are dropped, and the name falls back from fio to name to
        // surname.
        listPeopleBitmaps.addAll(people.take(maxCircleCount).map {
            BitmapPaintGetter(layout ?: this)
                .setUserPhoto(it.getString(null, "photo"), it.getString(null, "fio") ?: it.getString(null, "name") ?: it.getString(null, "surname"))
        })
        // The width depends only on the count, so an update with the same number of avatars only
        // redraws.
        if (oldSize != listPeopleBitmaps.size) {
            if (layout != null) calculatePanelWidth()
            else requestLayout()
        }
        if (layout == null) {
            invalidate()
        }
    }
}
