/*
 * Shows the post title as one multi-line editor inside a relative layout, inset 16 from each side
 * and 5 from the top. The view keeps a reference to the enclosing UIScreenCreatePost only while it
 * is attached to a window. It does not use that reference itself.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class PostTitleView(context: Context) : RelativeLayout(context) {

    /**
     * Set by searching the ancestors on attach and cleared on detach, so it is null before attach
     * and after detach.
     */
    private var parentScreen: UIScreenCreatePost? = null

    val editPostTitle = UIEditor(context).apply {
        setHintText(getStr("ui_posts_post_title_hint"))
        setupTheme(UIEditor.Theme.BLACK)
        // Multi-line, so a long title wraps onto new lines in the editor.
        isSingleLine = false
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, Color.BLACK)
        val p0 = Dimens.d0
        val p16 = Dimens.d16
        setPadding(p0, p16, p0, p16)
    }

    init {

        isFocusable = true
        isFocusableInTouchMode = true

        val p0 = Dimens.d0
        val p16 = Dimens.d16

        // Full width with a 16 margin on each side; the editor's own padding adds 16 above and
        // below the text.
        addView(editPostTitle, LPR.createMW().margins(p16, Dimens.d5, p16, p0).get())

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        parentScreen = ViewHelper.SearchParent(UIScreenCreatePost::class.java, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentScreen = null
    }

}
