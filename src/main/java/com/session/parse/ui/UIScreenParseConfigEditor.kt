/*
 * Edits one config row as text. The editor starts with the row's "value", or empty text when the
 * field is missing. The save button writes the text back into the same ParseObject and saves it in
 * the background, then shows the error message or the saved note in a dialog.
 */
package com.session.parse.ui

import android.content.Context
import android.view.Gravity
import com.parse.SaveCallback
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.parse.DataParseConfigs
import com.garraria.Dimens
import com.garraria.shorts.LPL

/**
 * Edits the "value" of a config row and saves it to Parse.
 */
open class UIScreenParseConfigEditor(
    context: Context,
    private val config: DataParseConfigs.DataParseConfig,
    private val screenTitle: CharSequence,
    private val url: String,
) : BaseScreen(context) {

    private val editor = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        isSingleLine = false
        // Lets multi-line text start in the top-left corner.
        gravity = Gravity.TOP + Gravity.START
        setText(config.parseObject.get("value")?.toString() ?: "")
    }

    init {
        // The configs are for developers only, as the admin tables are.
        if (showsToDevelopersOnly()) {
            getUILinear().addView(editor, LPL.createMW().margins(Dimens.d20, Dimens.d16, Dimens.d20).get())
            getUIButton().apply {
                text = getStr("save")
                click { save() }
            }
        }
    }

    private fun save() {
        // The value is always stored as a string, whatever type the field held before.
        config.parseObject.put("value", editor.text.toString())
        config.parseObject.saveInBackground(SaveCallback { e ->
            DialogMessage.show(context, screenTitle, e?.message ?: getStr("saved"))
        })
    }

    override fun getTitle(): CharSequence? = screenTitle

    override fun getInAppUrl(): String = url

    override fun hasSupportButton(): Boolean = false
}
