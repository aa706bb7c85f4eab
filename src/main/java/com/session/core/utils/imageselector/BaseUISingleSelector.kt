package com.session.core.utils.imageselector

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.getStr
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.PickFileUtils
import com.session.core.utils.pickFile
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.image.CropType

/**
 * A title over one picture cell; tapping the cell picks a picture (or a video) and onPicked gets
 * it. The cell keeps the crop's width to height.
 */
abstract class BaseUISingleSelector(context: Context, private val withVideo: Boolean, private val onlyVideo: Boolean) : LinearLayout(context) {
    protected val titleView = TextView(context)
    protected val image = BitmapPaintGetterView(context).apply {
        background = DrawableUtils.Round(0xFFF2F3F7.toInt(), Dimens.f8)
        clipToOutline = true
    }
    private val hint = TextView(context).apply {
        gravity = Gravity.CENTER
        text = "+"
        textSize = 32f
        setTextColor(0xFF999999.toInt())
    }
    private var cropType: CropType? = null
    private var maxSize = 1200

    init {
        orientation = VERTICAL
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = Dimens.d8 })
        addView(android.widget.FrameLayout(context).apply {
            addView(image)
            addView(hint)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        image.setFixedProportion(1f)
        image.setOnClickListener { pick() }
    }

    protected fun setMaxSize(size: Int) {
        maxSize = size
    }

    fun setCropType(cropType: CropType) {
        this.cropType = cropType
        image.setFixedProportion(cropType.aspectRatio ?: 1f)
    }

    private fun pick() {
        val params = PickFileParamsBuilder.scaledImage(maxSize).apply {
            cropType?.let { editor(it, maxSize) }
            if (withVideo) video(onlyVideo)
        }.resultFile { file -> if (file != null) onPicked(file) }
        pickFile(params)
    }

    /** Shows the picture of the picked file. */
    protected fun showPicked(file: PickFileUtils.DataPickFile) {
        file.bitmap?.let { image.getter.setBitmap(it) }
        hint.visibility = GONE
    }

    /** Shows the picture at url. */
    protected fun showUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        image.getter.setUrl(url)
        hint.visibility = GONE
    }

    protected abstract fun onPicked(file: PickFileUtils.DataPickFile)

    protected fun uploadError() = getStr("error_upload_file")
}
