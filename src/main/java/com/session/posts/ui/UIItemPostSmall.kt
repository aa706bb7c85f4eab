/*
 * Keeps the bound item in data for the click listener, which is set once in init. setData only
 * swaps the item and its image, and onMeasure forces the tile to be square.
 */
package com.session.posts.ui

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.toContent
import com.session.posts.api.PostsApi
import com.session.posts.imageUrl
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

/**
 * A post as a square tile of a posts grid: the image of its first file; a tap opens the post.
 */
open class UIItemPostSmall(context: Context) : RelativeLayout(context), ListVisualizer.DataView<DataItemPostSmall> {

    private val image = LoaderImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(0xFFF5FAFF.toInt())
    }
    private var data: DataItemPostSmall? = null

    init {
        addView(image, LPR.create().get())
        setOnClickListener {
            data?.post?.let { post ->
                PostsApi.post.addToMemCache(post)
                toContent(UIScreenPost(context, post.id, null, post))
            }
        }
    }

    override fun setData(position: Int, data: DataItemPostSmall) {
        this.data = data
        // Because the image is cleared first, a file without an image url leaves only the
        // background colour.
        image.Clear()
        data.file?.imageUrl?.let { ImageLoader.Load(image, it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as the height spec too, so the tile is as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
