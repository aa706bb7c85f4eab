package com.garraria

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared drawing objects for the main thread (one Rect, RectF, fill and stroke paint that every
 * draw sets before use), text paints by font file, size and colour, and text layouts.
 *
 * Fonts are named by file ("OpenSans-SemiBold.ttf"), read from the app's assets (or assets/fonts);
 * without the file a system face of the same weight is used. Text sizes are in sp.
 */
object Paints {
    @JvmField val Rect = android.graphics.Rect()
    @JvmField val RectF = android.graphics.RectF()
    @JvmField val FillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    @JvmField val StrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    private val typefaces = ConcurrentHashMap<String, Typeface>()

    internal fun fontFace(font: String): Typeface = typefaces.getOrPut(font) {
        val assets = try {
            AppContext.get().assets
        } catch (e: IllegalStateException) {
            null
        }
        listOf(font, "fonts/$font").firstNotNullOfOrNull { path ->
            try {
                assets?.let { Typeface.createFromAsset(it, path) }
            } catch (e: Exception) {
                null
            }
        } ?: systemTypeface(font)
    }

    private fun systemTypeface(font: String): Typeface {
        val name = font.lowercase()
        return when {
            name.contains("mono") -> Typeface.MONOSPACE
            name.contains("semibold") || name.contains("medium") -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            name.contains("bold") -> Typeface.DEFAULT_BOLD
            name.contains("light") -> Typeface.create("sans-serif-light", Typeface.NORMAL)
            else -> Typeface.DEFAULT
        }
    }

    private fun sp(size: Int): Float {
        val metrics = try {
            AppContext.get().resources.displayMetrics
        } catch (e: IllegalStateException) {
            Resources.getSystem().displayMetrics
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), metrics)
    }

    /** A new text paint of that font, size (sp) and colour. */
    @JvmStatic
    fun GetPaint(font: String, size: Int, color: Int): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = fontFace(font)
        textSize = sp(size)
        this.color = color
    }

    /** Sets font, size (sp) and colour of a text view. */
    @JvmStatic
    fun SetText(view: TextView, font: String, size: Int, color: Int) {
        view.typeface = fontFace(font)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        view.setTextColor(color)
    }

    /** A layout of the text as wide as its longest line. */
    @JvmStatic
    fun GetSL(text: CharSequence, font: String, size: Int, color: Int): StaticLayout =
        GetSL(text, Layout.Alignment.ALIGN_NORMAL, font, size, color)

    @JvmStatic
    fun GetSL(text: CharSequence, alignment: Layout.Alignment, font: String, size: Int, color: Int): StaticLayout {
        val paint = GetPaint(font, size, color)
        val width = Math.ceil(Layout.getDesiredWidth(text, paint).toDouble()).toInt()
        return layout(text, width, alignment, paint)
    }

    @JvmStatic
    fun GetSL(text: CharSequence, width: Int, font: String, size: Int, color: Int): StaticLayout =
        GetSL(text, width, Layout.Alignment.ALIGN_NORMAL, font, size, color)

    @JvmStatic
    fun GetSL(text: CharSequence, width: Int, alignment: Layout.Alignment, font: String, size: Int, color: Int): StaticLayout =
        layout(text, width, alignment, GetPaint(font, size, color))

    private fun layout(text: CharSequence, width: Int, alignment: Layout.Alignment, paint: TextPaint): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(0, width))
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()

    /** A rounded rect path for clipping. */
    @JvmStatic
    fun ClipRound(rect: android.graphics.Rect, radius: Float): Path =
        ClipRound(android.graphics.RectF(rect), radius)

    @JvmStatic
    fun ClipRound(rect: android.graphics.Rect, radius: Int): Path = ClipRound(rect, radius.toFloat())

    @JvmStatic
    fun ClipRound(rect: android.graphics.RectF, radius: Float): Path = Path().apply {
        addRoundRect(rect, radius, radius, Path.Direction.CW)
    }

    /** The path of the circle inscribed in the rect. */
    @JvmStatic
    fun ClipCircle(rect: android.graphics.Rect): Path = Path().apply {
        addCircle(rect.exactCenterX(), rect.exactCenterY(), minOf(rect.width(), rect.height()) / 2f, Path.Direction.CW)
    }
}
