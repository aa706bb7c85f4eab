package com.session.core.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import com.session.core.api.RequestStickerCollections
import com.session.core.runUrl
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader

/**
 * Colours the web links in the editor's text as it is typed.
 */
fun TextView.addLinksWatcher(): android.text.TextWatcher {
    val color = linkTextColors?.defaultColor ?: currentTextColor
    return addTextWatcher { editable ->
        if (editable == null) return@addTextWatcher
        editable.getSpans(0, editable.length, LinkColorSpan::class.java).forEach { editable.removeSpan(it) }
        val matcher = Patterns.WEB_URL.matcher(editable)
        while (matcher.find()) {
            editable.setSpan(LinkColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

@JvmName("addLinksWatcherTo")
fun addLinksWatcher(view: TextView) = view.addLinksWatcher()

/**
 * The colour of a typed link; its own class so the watcher replaces only its own spans.
 */
private class LinkColorSpan(color: Int) : ForegroundColorSpan(color)

private val stickerPattern = Regex("""\{\[(\w+),(\d+)]\}""")

/**
 * The text with its stickers ("{[type,id]}", see RequestStickerCollections) drawn as their images
 * and its web links in [linkColor], opened in the app on a tap. A TextView [view] is made to
 * follow link taps; any other view is redrawn when a sticker image arrives.
 */
fun String.getWithStickersMediaAndLinks(view: View, linkColor: Int): SpannableStringBuilder {
    val builder = SpannableStringBuilder(this)
    stickerPattern.findAll(this).forEach { match ->
        val id = match.groupValues[2].toIntOrNull() ?: return@forEach
        val url = RequestStickerCollections.getSmallUrl(match.groupValues[1], id)
        builder.setSpan(StickerSpan(view, url), match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    val matcher = Patterns.WEB_URL.matcher(this)
    var hasLinks = false
    while (matcher.find()) {
        val link = matcher.group()
        hasLinks = true
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (if (link.contains("://")) link else "https://$link").runUrl()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.isUnderlineText = false
            }
        }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (hasLinks && view is TextView) view.movementMethod = LinkMovementMethod.getInstance()
    return builder
}

/**
 * A sticker: a square of three text heights holding the image once it is loaded.
 */
private class StickerSpan(private val view: View, url: String) : ReplacementSpan() {
    private var bitmap: Bitmap? = null

    init {
        ImageLoader.Load(FakeImage { loaded: Bitmap? ->
            bitmap = loaded
            view.invalidate()
        }, url)
    }

    private fun size(paint: Paint) = (paint.textSize * 3).toInt()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val size = size(paint)
        if (fm != null) {
            fm.ascent = -size
            fm.top = -size
            fm.descent = 0
            fm.bottom = 0
        }
        return size
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = bitmap ?: return
        val size = size(paint)
        canvas.drawBitmap(image, Rect(0, 0, image.width, image.height), RectF(x, (y - size).toFloat(), x + size, y.toFloat()), paint)
    }
}
