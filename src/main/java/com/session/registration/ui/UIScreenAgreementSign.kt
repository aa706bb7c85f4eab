/*
 * Shows the agreement's name as the title and its text in the body. The sign button posts
 * postAgreementSign with the agreement's id behind a progress dialog and then runs onSigned, which
 * decides what happens to the screen.
 */
package com.session.registration.ui

import android.content.Context
import android.widget.TextView
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic

/**
 * An agreement to sign: its name and text, and the button that signs it. [onSigned] runs once it
 * is signed.
 */
class UIScreenAgreementSign(
    context: Context,
    private val agreement: DataResultDynamic.DataItemDynamic,
    private val onSigned: () -> Unit
) : BaseScreen(context) {

    override fun getTitle(): CharSequence = agreement.getString("", "name")

    init {
        setBackgroundColor(-1)
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            text = agreement.getString("", "text")
        }, LPL.createMW().margins(Dimens.d16, Dimens.d20, Dimens.d16).get())
        getUIButton().text = getStr("sign")
        getUIButton().setOnClickListener {
            // An agreement without an "id" is signed with id 0.
            RegApi.postAgreementSign.showProgress(Args(agreement.getInteger(0, "id"))) { onSigned() }
        }
    }
}
