package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Editable
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.garraria.Dimens

/**
 * The app's text field: a line under the text, colour themes, and the keyboard's next/done action
 * moving to nextEditor or running the next action.
 */
open class UIEditor(context: Context) : AppCompatEditText(context) {

    enum class Theme {
        BLACK,
        GRAYFORM,
        TITLEHINTACCENT,
        ACCENT
    }

    enum class EditTextCursor {
        Black,
        White
    }

    companion object {
        /**
         * Cursor colour of any EditText (API 29 and later; older systems keep theirs).
         */
        @JvmStatic
        fun setCursorColor(editText: EditText, cursor: EditTextCursor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.textCursorDrawable?.mutate()?.setTint(if (cursor == EditTextCursor.Black) Color.BLACK else Color.WHITE)
            }
        }
    }

    private val paintLine = Paint().apply { isAntiAlias = true }
    private var lineColor = 0xFFCCCCCC.toInt()
    private var hasLine = true
    private var isGrayForm = false

    /**
     * Field focused by the keyboard's next action.
     */
    var nextEditor: EditText? = null

    /**
     * Panel shown over the keyboard while this field is focused.
     */
    var keyboardAddon: UIEditorKeyboardAddon? = null

    /**
     * Right space kept free of text for something drawn over the field (a spinner's arrow).
     */
    var offsetRightPadding: Int = 0

    var hintText: CharSequence?
        get() = hint
        @JvmName("setHintTextValue") set(value) {
            hint = value
        }

    init {
        background = null
        setPadding(0, Dimens.d10, 0, Dimens.d10)
        setupTheme(Theme.BLACK)
    }

    fun setHintText(text: CharSequence?) {
        hintText = text
    }

    /** An edit text always holds an Editable, so callers read its text without null checks. */
    override fun getText(): Editable = super.getText() ?: Editable.Factory.getInstance().newEditable("")

    // Null while the super constructor runs: TextView reports selections before this class is set up.
    private var selectionChangedListener: ((Int, Int) -> Unit)? = null

    /**
     * Called with the new selection start and end whenever the cursor or selection moves.
     */
    fun setOnSelectionChangedListener(listener: (selStart: Int, selEnd: Int) -> Unit) {
        selectionChangedListener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        selectionChangedListener?.invoke(selStart, selEnd)
    }

    fun setupTheme(theme: Theme) {
        when (theme) {
            Theme.BLACK -> setupBlackColors()
            Theme.GRAYFORM -> setupGrayFormColors()
            Theme.TITLEHINTACCENT, Theme.ACCENT -> setupAccentColors()
        }
    }

    fun setupBlackColors() {
        leaveGrayForm()
        setTextColor(Color.BLACK)
        setHintTextColor(0xFF999999.toInt())
        lineColor = 0xFFCCCCCC.toInt()
        invalidate()
    }

    /**
     * Grey rounded field as used by the forms.
     */
    fun setupGrayFormColors() {
        setTextColor(Color.BLACK)
        setHintTextColor(0xFF999999.toInt())
        setBackgroundColor(0xFFF6F6F6.toInt())
        hasLine = false
        isGrayForm = true
        invalidate()
    }

    private fun leaveGrayForm() {
        if (isGrayForm) {
            isGrayForm = false
            background = null
            hasLine = true
        }
    }

    fun setupAccentColors() {
        leaveGrayForm()
        setTextColor(Color.BLACK)
        setHintTextColor(0xFF613BFE.toInt())
        lineColor = 0xFF613BFE.toInt()
        invalidate()
    }

    fun setDisabledLine() {
        hasLine = false
        invalidate()
    }

    /**
     * The keyboard shows "done" (or "next" while nextEditor is set); the action focuses
     * nextEditor or runs action.
     */
    @JvmOverloads
    fun setNextAction(isDone: Boolean = false, action: (() -> Unit)? = null) {
        imeOptions = if (isDone || nextEditor == null) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        setOnEditorActionListener { _, actionId, event ->
            val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || isEnter) {
                val next = nextEditor
                if (next != null && !isDone) {
                    next.requestFocus()
                } else {
                    action?.invoke()
                }
                true
            } else false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasLine) {
            paintLine.color = if (error != null) Color.RED else lineColor
            val y = (height - Dimens.d2).toFloat() + scrollY
            canvas.drawRect(scrollX.toFloat(), y, (scrollX + width).toFloat(), y + Dimens.d1, paintLine)
        }
    }
}
