package com.garraria

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ReplacementSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan

/**
 * Styled text built piece by piece; it is itself the text (a Spanned), and get() returns it.
 *
 * Two ways of use: append(text, size, color) styles each piece on its own; text(...) appends with
 * the current style that size(), color() and font() set for the pieces that follow. Sizes are
 * in dp.
 */
class CharsStyler private constructor(private val sb: SpannableStringBuilder) : Spanned by sb {

    private var currentSize: Int? = null
    private var currentColor: Int? = null
    private var currentFont: String? = null

    fun get(): CharSequence = this

    override fun toString(): String = sb.toString()

    fun append(text: CharSequence?): CharsStyler = styled(text, null, null, null)

    /** Appends one character drawn by the span (an inline icon). */
    fun append(span: ReplacementSpan): CharsStyler {
        val start = sb.length
        sb.append("\u00A0")
        sb.setSpan(span, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun append(text: CharSequence?, color: Int): CharsStyler = styled(text, null, color, null)

    fun append(text: CharSequence?, size: Int, color: Int): CharsStyler = styled(text, size, color, null)

    /** A piece in the font file (see Paints), size and colour. */
    fun append(text: CharSequence?, size: Int, font: String, color: Int): CharsStyler = styled(text, size, color, FontSpan(font))

    fun appendWithSize(text: CharSequence?, size: Int): CharsStyler = styled(text, size, null, null)

    fun appendBoldWithSize(text: CharSequence?, size: Int): CharsStyler = styled(text, size, null, StyleSpan(Typeface.BOLD))

    /** A line break as tall as text of that size. */
    fun appendLine(size: Int): CharsStyler = appendWithSize("\n", size)

    fun appendBold(text: CharSequence?): CharsStyler = styled(text, null, null, StyleSpan(Typeface.BOLD))

    fun appendBold(text: CharSequence?, color: Int): CharsStyler = styled(text, null, color, StyleSpan(Typeface.BOLD))

    fun appendStrike(text: CharSequence?): CharsStyler = styled(text, null, null, StrikethroughSpan())

    /** Appends with the current size, colour and font. */
    fun text(text: CharSequence?): CharsStyler =
        styled(text, currentSize, currentColor, currentFont?.let { FontSpan(it) })

    fun size(size: Int): CharsStyler = apply { currentSize = size }

    /** The colour of the following pieces; null goes back to the view's own colour. */
    fun color(color: Int?): CharsStyler = apply { currentColor = color }

    /** The font file of the following pieces (see Paints); null goes back to the view's own font. */
    fun font(font: String?): CharsStyler = apply { currentFont = font }

    /** Ends the line and leaves a gap of the given height in pixels before the next one. */
    fun space(height: Int): CharsStyler {
        sb.append("\n")
        val start = sb.length
        sb.append("\u200B\n")
        sb.setSpan(GapSpan(height), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    private fun styled(text: CharSequence?, size: Int?, color: Int?, span: Any?): CharsStyler {
        if (text.isNullOrEmpty()) return this
        val start = sb.length
        sb.append(text)
        val end = sb.length
        if (size != null) sb.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (color != null) sb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (span != null) sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    private class FontSpan(private val font: String) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) = apply(tp)
        override fun updateMeasureState(tp: TextPaint) = apply(tp)
        private fun apply(paint: Paint) {
            paint.typeface = Paints.fontFace(font)
        }
    }

    private class GapSpan(private val height: Int) : LineHeightSpan {
        override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
            fm.top = -height
            fm.ascent = -height
            fm.descent = 0
            fm.bottom = 0
        }
    }

    companion object {
        @JvmStatic
        fun create(): CharsStyler = CharsStyler(SpannableStringBuilder())

        @JvmStatic
        fun create(text: CharSequence?): CharsStyler = create().append(text)

        @JvmStatic
        fun create(text: CharSequence?, color: Int): CharsStyler = create().append(text, color)

        @JvmStatic
        fun create(text: CharSequence?, size: Int, color: Int): CharsStyler = create().append(text, size, color)

        @JvmStatic
        fun createWithSize(text: CharSequence?, size: Int): CharsStyler = create().appendWithSize(text, size)

        @JvmStatic
        fun simple(text: CharSequence?, size: Int, color: Int): CharSequence = create(text, size, color)

        @JvmStatic
        fun simple(text: CharSequence?, color: Int): CharSequence = create().append(text, color)

        /** An empty styler for the text(...) style of use. */
        @JvmStatic
        fun chars(): CharsStyler = create()
    }
}

/** CharsStyler.chars(). */
fun chars(): CharsStyler = CharsStyler.chars()
