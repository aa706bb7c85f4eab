/*
 * Draws a top bar icon from a DataShellIcon. Setting data passes the icon name, scale and colour
 * to a BitmapPaintGetter, sets the tap action, and asks for layout and redraw. The view is
 * iconSize plus 24 wide, falling back to 20 plus 24 without data. onDraw centres an iconSize
 * square and draws the getter's bitmap. With no named icon, or no bitmap yet, it draws the iconRes
 * drawable tinted with svgColor instead.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.ui.shell.DataShellIcon
import com.garraria.Dimens

/**
 * A top bar icon: the image of its DataShellIcon, centred in a square cell, running the icon's
 * action on tap.
 */
open class UIButtonIcon(context: Context) : View(context) {
    private val getter = BitmapPaintGetter(this)
    private val rect = Rect()

    var data: DataShellIcon? = null
        set(value) {
            field = value
            value?.icon?.takeIf { it.isNotEmpty() }?.let { getter.setResource(it, value.svgScale, value.svgColor) }
            // Null data removes the click listener.
            setOnClickListener(value?.let { d -> OnClickListener { d.action(it) } })
            requestLayout()
            invalidate()
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The icon's scale or colour may have changed after data was set.
        data?.let { value -> value.icon?.takeIf { it.isNotEmpty() }?.let { getter.setResource(it, value.svgScale, value.svgColor) } }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED height falls back to Dimens.d48; otherwise the given size is used
        // whatever its mode.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) Dimens.d48 else MeasureSpec.getSize(heightMeasureSpec)
        val width = (data?.iconSize ?: Dimens.d20) + Dimens.d24
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data ?: return
        val size = data.iconSize
        val left = (measuredWidth - size) / 2
        val top = (measuredHeight - size) / 2
        rect.set(left, top, left + size, top + size)
        val bitmap = if (data.icon.isNullOrEmpty()) null else getter.getBitmap()
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, null)
        } else if (data.iconRes != 0) {
            context.resources.getDrawable(data.iconRes, null)?.let {
                it.bounds = rect
                data.svgColor?.let { color -> it.setTint(color) }
                it.draw(canvas)
            }
        }
    }
}
