/*
 * Image attachment row whose image height is the image width times the aspect stored by setFile,
 * recomputed on every measure. setData starts from clean, calls setFile with the file's fitAspect
 * and the gallery location, and then adds the item's text as the description. Subclasses change
 * the image width through imageWidth.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.ItemAttachLocation
import com.session.posts.data.DataItemTagImage
import com.session.posts.fitAspect
import com.session.posts.getOnClickListener
import com.session.posts.imageUrl
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * An image file of a post, as tall as its aspect asks, with its description under it; a tap
 * opens it (the gallery, or its link).
 */
open class UIItemPostAttachImage(context: Context) : BaseViewItem<DataItemTagImage>(context), IUIItemAttach {

    protected val image = LoaderImageView(context).apply {
        // The generated id is what lets the description be placed below(image) in this
        // RelativeLayout.
        id = View.generateViewId()
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val description = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 14, 0xFF666666.toInt())
        setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
        visibility = View.GONE
    }
    /**
     * Used until setFile stores the file's own aspect.
     */
    private var aspect = 0.75

    init {
        addView(image, LPR.create(LPR.MATCH, Dimens.d200).get())
        addView(description, LPR.create(LPR.MATCH, LPR.WRAP).below(image).get())
    }

    override fun setFile(post: DataPost, data: DataPosts.DataPostFile, location: ItemAttachLocation, aspect: Double) {
        this.aspect = aspect
        // An unparsable colour string makes Color.parseColor throw. That is caught as null here,
        // which then falls back to the default light background.
        val placeholder = try { data.placeholder_color?.let { Color.parseColor(it) } } catch (e: Exception) { null }
        image.setBackgroundColor(placeholder ?: 0xFFF5FAFF.toInt())
        // Clearing before loading keeps a reused view from showing the previous file's image while
        // the new one loads.
        image.Clear()
        data.imageUrl?.let { ImageLoader.Load(image, it) }
        setOnClickListener(data.getOnClickListener(context, post, location == ItemAttachLocation.PostGallery))
        // Layout has to run again so that onMeasure applies the new aspect.
        requestLayout()
    }

    override fun addDescription(description: CharSequence) {
        this.description.text = description
        this.description.visibility = View.VISIBLE
    }

    override fun clean() {
        image.Clear()
        description.text = null
        description.visibility = View.GONE
        setOnClickListener(null)
    }

    override fun setData(data: DataItemTagImage) {
        clean()
        data.convertIfNeed()
        // With no file, the view stays as clean left it: an empty image, a hidden description and
        // no tap action.
        val file = data.file ?: return
        setPadding(0, if (data.withTopPadding) Dimens.d10 else 0, 0, 0)
        setFile(data.post ?: DataPost(), file, ItemAttachLocation.PostGallery, file.fitAspect)
        data.text?.let { addDescription(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example: a width of 1080 with aspect 0.75 gives an image 810 high. The Dimens.d200
        // height given in init is replaced here before measuring.
        image.layoutParams.height = (imageWidth(width) * aspect).toInt()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /** Width of the image in a view of this width. */
    protected open fun imageWidth(width: Int): Int = width
}
