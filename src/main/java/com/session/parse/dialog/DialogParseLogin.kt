/*
 * Collects a Parse login and password in a two-field dialog. getContentView builds the two
 * editors, the OK handler reads them, and the function given to setCallback receives the values.
 */
package com.session.parse.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.ui.UIEditor
import com.garraria.Dimens
import com.garraria.shorts.LPL

/**
 * Asks for the login and password of a Parse user; the callback gets them when both are filled.
 */
class DialogParseLogin(context: Context) : AbstractTitleDialogView(context) {

    private lateinit var login: UIEditor
    private lateinit var password: UIEditor
    /**
     * Stays null until setCallback is called; then a filled OK only hides the dialog.
     */
    private var callback: ((login: String, password: String) -> Unit)? = null

    init {
        setTitle("Parse User")
        addTextButton("OK").setOnClickListener {
            // Only the login is trimmed, so " admin " becomes "admin", while spaces in the
            // password are kept as typed.
            val l = login.text.toString().trim()
            val p = password.text.toString()
            // With either field empty, OK does nothing and the dialog stays open; when both are
            // filled, hide runs before the callback.
            if (l.isNotEmpty() && p.isNotEmpty()) {
                hide()
                callback?.invoke(l, p)
            }
        }
        addCloseButton()
    }

    fun setCallback(callback: (login: String, password: String) -> Unit) {
        this.callback = callback
    }

    override fun getContentView(): View = LinearLayout(context).also { root ->
        root.orientation = LinearLayout.VERTICAL
        login = UIEditor(context).apply { setHintText("Login") }
        password = UIEditor(context).apply {
            setHintText("Password")
            // Combining the text class with the password variation masks the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(login, LPL.createMW().margins(Dimens.d20, Dimens.d10, Dimens.d20).get())
        root.addView(password, LPL.createMW().margins(Dimens.d20, Dimens.d10, Dimens.d20).get())
    }

    override fun createDialogBundle(outBundle: Bundle) {}

    override fun setDialogBundle(savedInstanceState: Bundle?) {}
}
