package com.session.posts.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.data.DataPost
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.session.posts.api.PostsApi
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPL

/**
 * The likes row of a post: the like button with the likes count, the link to the list of those
 * who like it, and the comments count. The like is sent to the server; its answer gives the new
 * state, and a new like may ask the user about the company of the post's purchase (likeAction).
 */
class UIPanelPostButtons(context: Context) : LinearLayout(context) {

    private var post: DataPost? = null

    private val like = createText().apply {
        click { post?.let { toggleLike(it) } }
    }
    private val likes = createText().apply {
        text = getStr("likes")
        click { post?.let { runUrl("/post/${it.id}/likes") } }
    }
    private val comments = createText()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(Dimens.d6, 0, Dimens.d6, Dimens.d6)
        addView(like, LPL.createWrap().get())
        addView(likes, LPL.createWrap().get())
        addView(comments, LPL.createWrap().get())
    }

    private fun createText() = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, 0xFF666666.toInt())
        setPadding(Dimens.d10, Dimens.d8, Dimens.d10, Dimens.d8)
    }

    /**
     * Shows the counts of [post]; [showLikesList] offers the list of those who like it.
     */
    fun setData(post: DataPost, showLikesList: Boolean) {
        this.post = post
        likes.visibility = if (showLikesList) VISIBLE else GONE
        update()
    }

    private fun update() {
        val post = post ?: return
        like.text = (if (post.is_liked == true) "♥ " else "♡ ") + (post.likes_count ?: 0)
        comments.text = getStr("comments") + " " + (post.comments_count ?: 0)
    }

    private fun toggleLike(post: DataPost) {
        val newValue = post.is_liked != true
        PostsApi.postLike.SendWithCallback({ response ->
            if (response.isOk) {
                val data = response.data
                post.is_liked = data.getBoolean(newValue, "is_liked")
                post.likes_count = data.getInteger(post.likes_count, "likes_count")
                if (this.post == post) update()
                if (post.is_liked == true) UIItemPost.likeAction(context, data)
            }
        }, post.id, newValue)
    }
}
