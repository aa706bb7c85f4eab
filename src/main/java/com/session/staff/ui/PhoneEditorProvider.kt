/*
 * Builds the centered phone input with a done action and adds it to edit.linear. After it come the
 * progress view, the register prompt and the phone status text, in that order. Its callback
 * reports whether the number is complete.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.garraria.Dimens
import com.garraria.shorts.LPL

class PhoneEditorProvider(private val context: Context, private val edit: UIScreenEmployeeEdit): () -> UIPatterEditor {
    override fun invoke(): UIPatterEditor {
        val editor = UIPatterEditor(context)
        editor.setGravity(Gravity.CENTER)
        editor.setHintText(getStr("phone"))
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE)
        editor.setupTheme(UIEditor.Theme.TITLEHINTACCENT)
        edit.linear.addView(editor, LPL.createMW().margins(Dimens.d32, 0, Dimens.d32, 0).get())
        // The progress view is a fixed 30 by 30 square, centered horizontally, with small gaps
        // above and below.
        edit.linear.addView(edit.progressPhone, LPL.create(Dimens.d30, Dimens.d30).gravity(Gravity.CENTER).marginTop(Dimens.d5).marginBottom(Dimens.d5).get())
        edit.linear.addView(edit.textRegister, LPL.createMW().margins(Dimens.d45, Dimens.d10, Dimens.d45, 0).get())

        edit.linear.addView(edit.textPhoneStatus, LPL.createMW().margins(Dimens.d32, Dimens.d10, Dimens.d32, 0).get())
        // isPhoneComplete is set before onPhoneChanged is called, so that method sees the new
        // value.
        editor.setCallback {
            edit.isPhoneComplete = it
            edit.onPhoneChanged()
        }
        return editor
    }
}
