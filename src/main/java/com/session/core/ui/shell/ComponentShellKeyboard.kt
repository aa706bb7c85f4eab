package com.session.core.ui.shell

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.session.core.ui.UIShell
import com.garraria.EventsUtils

/**
 * Tracks the soft keyboard from the window's visible frame, relayouts the shell when it opens or
 * closes, and closes it when the user taps outside an editor.
 */
class ComponentShellKeyboard(private val shell: UIShell) {
    private val rect = Rect()

    /**
     * Keyboard height in pixels; 0 when hidden.
     */
    var keyboardHeight = 0
        private set

    val isVisible: Boolean get() = keyboardHeight > 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }
    private var downX = 0f
    private var downY = 0f

    private fun checkKeyboard() {
        val root = shell.rootView ?: return
        root.getWindowVisibleDisplayFrame(rect)
        // No window frame yet (or none at all, as off screen): nothing to measure.
        if (rect.height() <= 0 || root.height <= 0) return
        // A hidden part of the window taller than a fifth of it is taken for the keyboard, so
        // the navigation bar alone does not count.
        val hidden = root.height - rect.bottom
        val height = if (hidden > root.height / 5) hidden else 0
        if (height != keyboardHeight) {
            keyboardHeight = height
            performKeyboardChanged()
        }
    }

    fun performKeyboardChanged() {
        shell.setupContentLayout(keyboardHeight)
        EventsUtils.Event(UIShell.eventKeyboardChange, keyboardHeight)
    }

    fun onAttach() {
        shell.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun onDetach() {
        shell.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    fun onDestroy() {
        onDetach()
    }

    /**
     * A tap (not a scroll) outside an editor or an excluded view hides the keyboard.
     */
    fun dispatchTouchEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                if (!isVisible) return
                val slop = android.view.ViewConfiguration.get(shell.context).scaledTouchSlop
                if (Math.abs(ev.x - downX) > slop || Math.abs(ev.y - downY) > slop) return
                val target = findViewAt(shell, ev.rawX.toInt(), ev.rawY.toInt()) ?: return
                if (target is EditText || target.isExcludedFromKeyboardCloser()) return
                hideKeyboard()
            }
        }
    }

    fun hideKeyboard() {
        val imm = shell.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(shell.windowToken, 0)
        shell.findFocus()?.clearFocus()
    }

    private fun findViewAt(view: View, x: Int, y: Int): View? {
        if (view.visibility != View.VISIBLE) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (x < location[0] || y < location[1] || x >= location[0] + view.width || y >= location[1] + view.height) return null
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                findViewAt(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return view
    }
}
