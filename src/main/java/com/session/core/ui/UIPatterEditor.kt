/*
 * Keeps a numeric field shaped by the pattern: after each user edit the watcher pulls the typed
 * digits out with userDigits and rebuilds the text with format. It then replaces the text, puts
 * the cursor at the end and tells the callback whether minSymbols is reached. setPattern and
 * setPatternText use the same two steps, and isFormatting keeps the watcher out of the text the
 * code sets itself.
 */
package com.session.core.ui

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

/**
 * A field filled into a pattern: each "_" of the pattern takes one typed digit, the other
 * characters stay (pattern "___ ___" and input 12345 show "123 45").
 */
open class UIPatterEditor @JvmOverloads constructor(context: Context, pattern: String = "") : UIEditor(context) {
    private var pattern: String = pattern
    private var minSymbols = 0
    /**
     * True only while the code itself sets the text, so the watcher skips those changes; text set
     * through setPatternText is therefore not reported to the callback.
     */
    private var isFormatting = false
    private var callback: ((Boolean) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        hint = pattern
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isFormatting || s == null) return
                val formatted = format(s.toString())
                if (formatted != s.toString()) {
                    isFormatting = true
                    setText(formatted)
                    setSelection(formatted.length)
                    isFormatting = false
                }
                callback?.invoke(isComplete())
            }
        })
    }

    private val slots get() = pattern.count { it == '_' }

    private fun userDigits(text: String): String {
        val sb = StringBuilder()
        var i = 0
        for (ch in text) {
            // A character equal to the pattern's literal at this position is consumed without
            // output, so literals, even digits such as a prefix, are not read as typed digits.
            if (i < pattern.length && pattern[i] != '_' && pattern[i] == ch) {
                i++
                continue
            }
            if (!ch.isDigit()) continue
            sb.append(ch)
            // After a digit, step over literals up to the next "_" and past it: with pattern "___
            // ___" and text "1234", all four digits are kept, as the space is stepped over when
            // "4" comes.
            while (i < pattern.length && pattern[i] != '_') i++
            if (i < pattern.length) i++
        }
        return sb.toString()
    }

    private fun format(text: String): String {
        val digits = userDigits(text)
        if (pattern.isEmpty()) return digits
        val limited = digits.take(slots)
        if (limited.isEmpty()) return ""
        val sb = StringBuilder()
        var index = 0
        for (c in pattern) {
            // Stops once the digits run out, so no trailing literal is added: "12345" gives "123
            // 45" and "123" gives "123", not "123 ".
            if (index >= limited.length) break
            if (c == '_') sb.append(limited[index++]) else sb.append(c)
        }
        return sb.toString()
    }

    fun setPattern(pattern: String) {
        // Digits are read with the old pattern before it is replaced, since userDigits works
        // against this.pattern.
        val digits = userDigits(getPatternText())
        this.pattern = pattern
        hint = pattern
        setPatternText(digits)
    }

    fun setPatternText(text: String) {
        val formatted = format(text)
        isFormatting = true
        setText(formatted)
        setSelection(formatted.length)
        isFormatting = false
    }

    /**
     * The text as shown, with the pattern's separators.
     */
    fun getPatternText(): String = text?.toString() ?: ""

    /**
     * Digits needed for the field to count as complete.
     */
    fun setMinSymbols(count: Int) {
        minSymbols = count
    }

    /**
     * True when the typed digits reach the minimum count.
     */
    private fun isComplete(): Boolean = userDigits(getPatternText()).length >= minSymbols

    /**
     * Called after each change of the text with whether the field is complete.
     */
    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }
}
