/*
 * Small-item view whose first row is always the SmallDrawerPostTitle drawer. Its optional second
 * row is the post title in a larger semibold font.
 */
package com.session.posts.ui

import android.content.Context
import com.session.core.data.DataPost
import com.session.core.ui.UIItemSmall
import com.garraria.Dimens

/**
 * The head of a post shown apart from it: its community or author, then its title unless
 * setHasTitleText(false).
 */
class UIItemPostTitle(context: Context) : UIItemSmall(context) {

    private val titleDrawer = SmallDrawerPostTitle(this)
    private var hasTitleText = true

    init {
        backgroundDrawer.highlightColor = null
    }

    /**
     * The flag is read only in setData, so it must be set before setData to affect the next bind.
     */
    fun setHasTitleText(hasTitleText: Boolean) {
        this.hasTitleText = hasTitleText
    }

    fun setData(post: DataPost) {
        titleDrawer.setData(post)
        val list = arrayListOf(DataItemSmall().apply { dataItemSmallDrawer = titleDrawer })
        if (hasTitleText && !post.title.isNullOrEmpty()) {
            list.add(DataItemSmall().apply {
                // The Dimens.d8 padding separates the title from the community or author row above
                // it.
                paddingTop = Dimens.d8
                fontsize = 20
                fonttypeface = "OpenSans-SemiBold.ttf"
                text = post.title
            })
        }
        setData(true, null, null, null, list, true)
    }
}
