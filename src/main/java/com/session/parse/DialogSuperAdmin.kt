/*
 * Shows a yes-or-no dialog whose text and buttons depend on whether the Parse user is an admin.
 * The admin check runs once, here at construction. Only an admin gets an OK button, which stores
 * the super developer flag, sends a settings refresh and closes the dialog.
 */
package com.session.parse

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.session.core.Core
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.sendEvent
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens

/**
 * Turns on the super developer rows (Core.SuperDeveloper) for a Parse admin; other users are
 * told they are not one.
 */
class DialogSuperAdmin(context: Context) : AbstractTitleDialogView(context) {

    private lateinit var message: TextView

    init {
        val isAdmin = ParseConfigHelper.IsAdmin()
        setTitle("Super admin")
        // message is lateinit and only assigned in getContentView, so that view must already be
        // built when init reaches this line; otherwise Kotlin throws on access.
        message.text = if (isAdmin) "Turn on the super admin rows?" else "The Parse user is not an admin"
        if (isAdmin) addTextButton("OK").setOnClickListener {
            Core.SuperDeveloper.save(true)
            // UIScreenSettings rebuilds its rows on this event, so they pick up the new flag.
            sendEvent(SettingsHelper.RequestUpdateSettings)
            hide()
        }
        addCloseButton()
    }

    override fun getContentView(): View = TextView(context).also {
        message = it
        PaintsSessia.SetBlack(it, 14)
        it.setPadding(Dimens.d20, Dimens.d10, Dimens.d20, Dimens.d10)
    }

    override fun createDialogBundle(outBundle: Bundle) {}

    override fun setDialogBundle(savedInstanceState: Bundle?) {}
}
