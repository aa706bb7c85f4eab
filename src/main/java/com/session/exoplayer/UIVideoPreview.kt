/*
 * Draws what stands in for a video: a background colour, an image view that first gets the decoded
 * inline bitmap and is then handed to the image loader for the preview url, and, after
 * showPlayIcon, a play icon drawn over the children. setData and clean both clear the icon flag,
 * so an icon shown for one video never carries over to the next data.
 */
package com.session.exoplayer

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import com.session.core.drawable.DrawerPlayButton
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.utils.CropType
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPR

/**
 * What a video view shows until its video plays: the background colour, the small inline preview,
 * then the cover image; a play icon after a load error.
 */
class UIVideoPreview(context: Context) : RelativeLayout(context) {

    private val image = LoaderImageView(context)
    private val playButton = DrawerPlayButton()
    private val rect = Rect()
    /**
     * Read in dispatchDraw; only showPlayIcon sets it, and setData and clean clear it.
     */
    private var hasPlayIcon = false
    private var data: DataVideoPlayer? = null

    init {
        addView(image, LPR.create().get())
        setWillNotDraw(false)
    }

    fun setData(data: DataVideoPlayer) {
        this.data = data
        hasPlayIcon = false
        // A null colour sets 0, which is fully transparent, so the previous video's colour does
        // not stay.
        data.colorBg?.let { setBackgroundColor(it) } ?: setBackgroundColor(0)
        image.scaleType = if (data.cropPreview == CropType.Crop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        // A null or undecodable inline preview clears the old bitmap; the image loader then
        // replaces it with the preview url's image when a url is given.
        image.setImageBitmap(data.previewBase64?.let { decode(it) })
        data.previewUrl?.let { ImageLoader.Load(image, it) }
        invalidate()
    }

    fun clean() {
        data = null
        hasPlayIcon = false
        setBackgroundColor(0)
        image.Clear()
        invalidate()
    }

    /** After a load error, when the data asks for it. */
    fun showPlayIcon() {
        // Only an explicit false blocks the icon; with no data set, or a null flag, the icon is
        // shown.
        if (data?.hasPlayIconAfterError == false) return
        hasPlayIcon = true
        visibility = VISIBLE
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (hasPlayIcon) {
            // The icon covers the whole view and is drawn after the children, so it lies above the
            // image.
            rect.set(0, 0, width, height)
            playButton.draw(rect, canvas)
        }
    }

    private fun decode(base64: String) = try {
        // Text up to "base64," is dropped, as in a data URL; without that marker the whole string
        // is decoded. Bad Base64 throws IllegalArgumentException, which gives null.
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
