/*
 * Wraps a UIEditor that cannot take focus, clicks or a cursor, so no keyboard opens and taps land
 * on the clickable spinner. A down arrow is drawn after the children at the right edge, and the
 * editor's right padding keeps text clear of it. showArrow switches the arrow and the padding
 * together.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.widget.RelativeLayout
import com.garraria.Dimens

/**
 * A field that opens a picker instead of the keyboard: a read-only editor with a down arrow on
 * the right. Clicks go to the spinner itself.
 */
open class UISpinner(context: Context) : RelativeLayout(context) {
    val editor = UIEditor(context).apply {
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = false
        isLongClickable = false
        isCursorVisible = false
    }

    private var isArrowVisible = true
    private val paintArrow = Paint().apply {
        isAntiAlias = true
        color = Color.GRAY
    }
    private val path = Path()

    var text: CharSequence
        get() = editor.text?.toString() ?: ""
        /**
         * Renamed because setText below has the same JVM signature.
         */
        @JvmName("setTextValue") set(value) {
            editor.setText(value)
        }

    init {
        setWillNotDraw(false)
        isClickable = true
        addView(editor, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editor.offsetRightPadding = Dimens.d24
        // Applies the reserved right padding; offsetRightPadding is set first because the padding
        // reads it.
        editor.setPadding(editor.paddingLeft, editor.paddingTop, editor.offsetRightPadding, editor.paddingBottom)
    }

    fun setText(value: CharSequence?) {
        editor.setText(value)
    }

    var hintText: CharSequence?
        get() = editor.hintText
        @JvmName("setHintTextValue") set(value) {
            editor.hintText = value
        }

    fun setHintText(value: CharSequence?) {
        hintText = value
    }

    fun setupTheme(theme: UIEditor.Theme) {
        editor.setupTheme(theme)
    }

    fun setupBlackColors() {
        editor.setupBlackColors()
    }

    fun showArrow(show: Boolean) {
        isArrowVisible = show
        // Without the arrow, the text may run to the right edge.
        editor.offsetRightPadding = if (show) Dimens.d24 else 0
        editor.setPadding(editor.paddingLeft, editor.paddingTop, editor.offsetRightPadding, editor.paddingBottom)
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // ViewGroup.setEnabled does not reach children, so the editor is set directly.
        editor.isEnabled = enabled
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!isArrowVisible) return
        val size = Dimens.f5
        // Arrow centre sits Dimens.d12 in from the right edge, halfway down.
        val cx = measuredWidth - Dimens.d12.toFloat()
        val cy = measuredHeight / 2f
        // The path is reused and reset on every draw.
        path.reset()
        // A down-pointing triangle twice size wide and size tall around the centre: with size 5
        // and height 100, the corners are at (cx-5, 47.5), (cx+5, 47.5) and (cx, 52.5).
        path.moveTo(cx - size, cy - size / 2)
        path.lineTo(cx + size, cy - size / 2)
        path.lineTo(cx, cy + size / 2)
        path.close()
        canvas.drawPath(path, paintArrow)
    }
}
