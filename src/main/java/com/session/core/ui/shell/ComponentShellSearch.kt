package com.session.core.ui.shell

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAction
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.IScreenHasChild
import com.garraria.AppResources
import com.garraria.Dimens

/**
 * The search bar that covers the top bar while a filterable screen is searched. The typed text
 * goes to the screen's setFilter and is kept on the screen, so the search reopens with it.
 */
class ComponentShellSearch(private val shell: UIShell) {
    companion object {
        /**
         * Tag key of the pending search text on a filter screen (see initSearchText).
         */
        const val tagSearchText = -352321536
    }

    private val frame = RelativeLayout(shell.context).apply {
        visibility = View.GONE
        isClickable = true
    }
    private val editor = EditText(shell.context).apply {
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setTextColor(Color.WHITE)
        setHintTextColor(0x99FFFFFF.toInt())
        background = null
    }
    private val close = UIShellIconBack(shell.context)
    private var ignoreText = false

    /**
     * The screen being searched; null while the bar is hidden.
     */
    var filterContent: IScreenFilter? = null
        private set

    val isVisible: Boolean get() = frame.visibility == View.VISIBLE

    init {
        frame.addView(close, RelativeLayout.LayoutParams(UIShellIconBack.widthConst, RelativeLayout.LayoutParams.MATCH_PARENT))
        frame.addView(editor, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            leftMargin = UIShellIconBack.widthConst
            rightMargin = Dimens.d16
        })
        close.setOnClickListener { closeFrameSearchVisible(true) }
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (ignoreText) return
                val filter = filterContent ?: return
                val text = s?.toString() ?: ""
                (filter as? View)?.setTag(tagSearchText, text)
                filter.setFilter(text)
            }
        })
        editor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (filterContent as? IScreenFilterAction)?.onFilterAction(editor.text.toString())
                true
            } else false
        }
    }

    internal fun attach(container: RelativeLayout) {
        container.addView(frame, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    fun bringToFront() {
        frame.bringToFront()
    }

    /**
     * Opens the bar for filter with its pending text. Animated opening is the user's own: it
     * focuses the field and shows the keyboard.
     */
    fun showFrameSearchVisible(filter: IScreenFilter, animate: Boolean) {
        val wasVisible = isVisible && filterContent == filter
        filterContent = filter
        val text = filter.getTag(tagSearchText) as? String ?: ""
        (filter as? View)?.setTag(tagSearchText, text)
        ignoreText = true
        if (editor.text.toString() != text) {
            editor.setText(text)
            editor.setSelection(text.length)
        }
        ignoreText = false
        updateHint()
        frame.visibility = View.VISIBLE
        frame.bringToFront()
        shell.invalidate()
        if (!wasVisible) {
            filter.setFilter(text)
            (filter as? IScreenFilterAdvanced)?.onFilterBarVisible(true)
        }
        if (animate) {
            editor.requestFocus()
            (shell.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Hides the bar; the searched screen gets a null filter and forgets its text.
     */
    fun closeFrameSearchVisible(animate: Boolean) {
        hideFrame(true)
    }

    /**
     * Without clearing, the screen keeps its text and the bar reopens when it is shown again.
     */
    private fun hideFrame(clear: Boolean) {
        val filter = filterContent
        filterContent = null
        if (!isVisible && filter == null) return
        frame.visibility = View.GONE
        if (editor.hasFocus()) shell.componentKeyboard.hideKeyboard()
        ignoreText = true
        editor.setText("")
        ignoreText = false
        shell.invalidate()
        if (filter != null && clear) {
            (filter as? View)?.setTag(tagSearchText, null)
            filter.setFilter(null)
            (filter as? IScreenFilterAdvanced)?.onFilterBarVisible(false)
        }
    }

    /**
     * The shell shows no filter settings panel, so there is nothing to close.
     */
    fun closeFrameSearchSettingsVisible(animate: Boolean): Boolean = false

    /**
     * Back closes an open search bar first.
     */
    fun isBlockBack(): Boolean {
        if (!isVisible) return false
        closeFrameSearchVisible(true)
        return true
    }

    fun updateHint() {
        editor.hint = filterContent?.placeholder ?: AppResources.getStr("search")
    }

    fun setupFilterText(query: String) {
        editor.setText(query)
        editor.setSelection(query.length)
    }

    /**
     * A search left open for a screen that is no longer shown is closed.
     */
    fun setupIcons(screen: IScreen, icons: ArrayList<DataShellIcon>) {
        val filter = filterContent ?: return
        val child = (screen as? IScreenHasChild)?.screenChild
        val inComponents = screen.components.any { (it as? IScreenHasChild)?.screenChild == filter }
        if (filter != screen && filter != child && !inComponents) hideFrame(false)
    }

    fun onLayout(content: View?) {}

    fun onMeasure(content: View?) {}
}
