/*
 * Holds one multi-line text block of a post. Links in the text are watched as the user types.
 * While attached, it reports its focus and cursor changes to the enclosing UIScreenCreatePost,
 * which it finds among its ancestors on attach and forgets on detach. Events that arrive while it
 * is detached reach no screen.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.shorts.LPR

@SuppressLint("ResourceType")
class TextBlockView(context: Context) : RelativeLayout(context) {

    // Ссылка на родительский экран
    private var parentScreen: UIScreenCreatePost? = null

    /**
     * Exposed as a plain field, so Java callers read it directly and not through a getter.
     */
    @JvmField
    val editNextTextBlock = UIEditor(context).apply {
        addLinksWatcher(this)
        setHintText(getStr("ui_posts_post_text_hint"))
        setDisabledLine()
        setupTheme(UIEditor.Theme.BLACK)
        PaintsSessia.SetBlack(this, 17)
        val p16 = Dimens.d16
        setPadding(0, p16, 0, p16)
        setGravity(Gravity.LEFT or Gravity.TOP)
        setSingleLine(false)

        // Отслеживание фокуса
        setOnFocusChangeListener { _, hasFocus ->
            parentScreen?.setFocusedEditor(if (hasFocus) this else null)
            // On a focus gain the screen gets this editor, and on a loss it gets null. A focus
            // gain also clears any error shown on the block.
            if (hasFocus) {
                error = null
            }
        }

        // Every selection change asks the screen to refresh its cursor state. While detached,
        // parentScreen is null and the call is skipped.
        setOnSelectionChangedListener {_,_-> parentScreen?.updateCursorState()}
    }

    init {

        isFocusable = true

        isFocusableInTouchMode = true

        val p16 = Dimens.d16

        addView(editNextTextBlock, LPR.createMW().margins(p16, Dimens.d5, p16, Dimens.d0).get())

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Поиск родительского экрана
        parentScreen = ViewHelper.SearchParent(UIScreenCreatePost::class.java, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentScreen = null
    }

}
