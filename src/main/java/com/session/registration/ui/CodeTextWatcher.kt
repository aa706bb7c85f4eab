package com.session.registration.ui

import android.text.Editable
import android.text.TextWatcher
import com.session.core.ui.UIPatterEditor

/**
 * Sends the code as soon as every slot of the editor's pattern holds a digit.
 */
class CodeTextWatcher(private val editor: UIPatterEditor, private val screen: UIScreenRegCode) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val slots = editor.hint?.count { it == '_' } ?: 0
        val digits = s?.count { it.isDigit() } ?: 0
        if (slots > 0 && digits >= slots) screen.onButtonClick()
    }
}
