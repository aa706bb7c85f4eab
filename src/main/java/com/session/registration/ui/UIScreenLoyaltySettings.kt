/*
 * A store's cashback and kickback percentages, in two number fields under the store's name. Both
 * fields are built in init after the name label, so they keep that order on screen. save parses
 * and range-checks both values, puts them with the store's id, and runs the callback once done.
 */
package com.session.registration.ui

import android.content.Context
import android.text.InputType
import android.widget.TextView
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.Dimens
import com.garraria.shorts.LPL

/**
 * The loyalty settings of a new store: the cashback buyers get and the most of a purchase they
 * may pay with kickbacks, in percent. [callback] runs once they are saved.
 */
class UIScreenLoyaltySettings(
    context: Context,
    private val storeId: Int,
    storeName: String?,
    private val callback: () -> Unit
) : BaseScreen(context) {
    /**
     * Assigned in init by addPercentField, so they are ready before any click can reach save.
     */
    private val editorCashback: UIEditor
    private val editorKickbacks: UIEditor

    override fun getTitle(): CharSequence = getStr("reg_loyalty_settings_title")

    override fun getInAppUrl(): String = "/login/loyalty_settings"

    init {
        setBackgroundColor(-1)
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 19)
            text = storeName ?: ""
        }, LPL.createMW().margins(Dimens.d16, Dimens.d20, Dimens.d16).get())
        editorCashback = addPercentField("cashback")
        editorKickbacks = addPercentField("kickbacks")
        getUIButton().text = getStr("save")
        getUIButton().setOnClickListener { save() }
    }

    /**
     * Adds a gray label of the translated key plus ", %", then a number-only editor, and returns
     * the editor.
     */
    private fun addPercentField(key: String): UIEditor {
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetGray(this, 14)
            text = getStr(key) + ", %"
        }, LPL.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16).get())
        return UIEditor(context).also {
            it.inputType = InputType.TYPE_CLASS_NUMBER
            PaintsSessia.SetBlack(it, 17)
            getUILinear().addView(it, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())
        }
    }

    private fun save() {
        // Empty text, or a number too large for an Int, parses to null.
        val cashback = editorCashback.text.toString().toIntOrNull()
        val kickbacks = editorKickbacks.text.toString().toIntOrNull()
        // A missing value or one above 100 is refused, so "" or "150" shows the error and nothing
        // is sent.
        if (cashback == null || kickbacks == null || cashback > 100 || kickbacks > 100) {
            DialogMessage.show(context, getStr("warning"), getStr("reg_loyalty_settings_error"))
            return
        }
        // storeId fills the %0 path slot, while cashback and kickbacks fill kick_loyalty_settings
        // and kick_max_loyalty_settings.
        RegApi.putLoyaltySettings.showProgress(Args(storeId, cashback, kickbacks)) { callback() }
    }
}
