/*
 * Screen of one post, stacked in a linear layout as header, gallery, text, attached files and
 * buttons, all filled by show. setRequest calls show with the post the request yields for postId.
 * A post passed in is first put into the memory cache used by that request.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.session.core.components.setRequest
import com.session.core.data.DataPost
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.posts.api.PostsApi
import com.session.posts.attaches
import com.session.posts.data.DataItemTagGallery
import com.session.posts.postGallery
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPL

/**
 * One post ("/post/%d", "/post/%d/%d" for one of its comments): its community or author, title,
 * gallery, text, attached files and likes. [post] is shown at once when the caller has it.
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenPost(context: Context, private val postId: Int, private val commentId: Int?, post: DataPost?) : BaseScreen(context) {

    private val header = UIItemPostTitle(context)
    private val gallery = UIPanelPostGallery(context)
    private val text = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 17, 0xFF000000.toInt())
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
    }
    private val attaches = UIPanelPostAttaches(context)
    private val buttons = UIPanelPostButtons(context)

    init {
        post?.let { PostsApi.post.addToMemCache(it) }
        setBackgroundColor(0xFFFFFFFF.toInt())
        getUILinear().apply {
            addView(header, LPL.createMW().get())
            addView(gallery, LPL.createMW().get())
            addView(text, LPL.createMW().get())
            addView(attaches, LPL.createMW().get())
            addView(buttons, LPL.createMW().get())
        }
        setRequest(PostsApi.post, Args(postId)) { show(it) }.setShowCacheUntilProgress(true)
    }

    fun getPostId(): Int = postId

    override fun getTitle(): CharSequence = getStr("post")

    /**
     * Example: postId 12 with comment 5 gives "/post/12/5", and without a comment it gives
     * "/post/12".
     */
    override fun getInAppUrl(): String = "/post/$postId" + (commentId?.let { "/$it" } ?: "")

    private fun show(post: DataPost) {
        header.setData(post)
        val files = post.files?.postGallery.orEmpty()
        // The gallery is given data only when the post has gallery files and is hidden otherwise,
        // so an empty gallery is never bound.
        gallery.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        if (files.isNotEmpty()) {
            gallery.setData(0, DataItemTagGallery().also {
                it.post = post
                it.files = files
            })
        }
        // The trimmed description is styled through getWithStickersMediaAndLinks. Visibility uses
        // isNullOrBlank, so a description of only whitespace hides the text view.
        text.text = post.description?.trim()?.getWithStickersMediaAndLinks(text, -7182620)
        text.visibility = if (post.description.isNullOrBlank()) View.GONE else View.VISIBLE
        attaches.setData(post, post.files?.attaches.orEmpty())
        // Passing true shows the link to the list of those who like the post.
        buttons.setData(post, true)
    }
}
