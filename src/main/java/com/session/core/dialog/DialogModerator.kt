/*
 * A non-cancelable password dialog. Pressing OK, or the editor's next action, compares the entry
 * with the moderator_password string. On a match it saves true to Core.developer, and then the
 * dialog hides.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.R
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.garraria.Dimens
import com.garraria.shorts.LPR

class DialogModerator(context: Context) : AbstractTitleDialogView(context) {
    lateinit var editor: UIEditor
    private val button: TextView

    init {
        title = "А волшебное слово?"
        setWidthStyle(DialogWidth.Medium)
        button = addTextButton("OK")
        // The dialog hides whether or not the password matched. Any exception, such as reading
        // editor before getContentView assigned it, is printed and skips hide(), so the dialog
        // stays open.
        button.setOnClickListener {
            try {
                if (editor.text.toString() == getStr(R.string.moderator_password))
                    Core.developer.save(true)
                hide()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getContentView(): View {
            val v = RelativeLayout(context)
            editor = UIEditor(context)
            editor.hintText = "Пароль"
            editor.setupAccentColors()
            // The lambda reads button only when the action fires, and by then init has assigned
            // it.
            editor.setNextAction { button.performClick() }
            editor.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            v.addView(
                editor, LPR
                    .create(AppConst.HeightEditor)
                    .margins(Dimens.d16, 0, Dimens.d16)
                    .get()
            )
            return v
        }

    override fun isCancelable() = false

    /**
     * Both bundle hooks are empty, so nothing typed is saved or restored.
     */
    override fun setDialogBundle(b: Bundle) {
    }

    override fun createDialogBundle(b: Bundle) {}
}
