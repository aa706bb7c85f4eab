/*
 * Edits the user's profile. The fields are added in declaration order, and setRequest fills the
 * empty ones from RequestProfile. The guarantor field is locked as soon as the profile shows a
 * guarantor code. save checks the required fields and sends the profile. When no guarantor was
 * set, it then posts the code and only after that finishes through done.
 */
package com.session.registration.ui

import android.content.Context
import android.widget.TextView
import com.session.core.api.RequestProfile
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.updater.Request

/**
 * The user's profile: name, surname, email and the code of the guarantor (set once). Name,
 * surname and the guarantor code are required. [focus] names the field to focus ("email", ...);
 * [callback] runs once saved (without one the screen goes back).
 */
class UIScreenProfile(
    context: Context,
    focus: String?,
    private val callback: (() -> Unit)?
) : BaseScreen(context) {
    private val editorName = addField("name")
    private val editorSurname = addField("surname")
    private val editorEmail = addField("email")
    private val editorGuarantor = addField("reg_profile_guarantor_code")
    /**
     * false until the profile arrives, so until then save treats the guarantor code as required.
     */
    private var hasGuarantor = false

    override fun getTitle(): CharSequence = getStr("reg_profile_title")

    override fun getInAppUrl(): String = "/profile"

    init {
        setBackgroundColor(-1)
        getUIButton().text = getStr("save")
        getUIButton().setOnClickListener { save() }
        // Any other focus value, null included, leaves the focus alone.
        when (focus) {
            "name" -> editorName.requestFocus()
            "surname" -> editorSurname.requestFocus()
            "email" -> editorEmail.requestFocus()
        }
        setRequest(RequestProfile, Request.EmptyArgs) { profile ->
            fill(editorName, profile.name)
            fill(editorSurname, profile.surname)
            fill(editorEmail, profile.email)
            fill(editorGuarantor, profile.guarantor_code)
            // Once a guarantor exists the field can no longer be changed, and save skips posting
            // it.
            hasGuarantor = profile.guarantor_code != null
            editorGuarantor.isEnabled = !hasGuarantor
        }
    }

    private fun addField(key: String): UIEditor {
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetGray(this, 14)
            text = getStr(key)
        }, LPL.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16).get())
        return UIEditor(context).also {
            PaintsSessia.SetBlack(it, 17)
            getUILinear().addView(it, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())
        }
    }

    /** Typed text is kept when the profile loads again. */
    private fun fill(editor: UIEditor, value: String?) {
        if (editor.text.isNullOrEmpty() && value != null) editor.setText(value)
    }

    private fun save() {
        val name = editorName.text.toString().trim()
        val surname = editorSurname.text.toString().trim()
        val email = editorEmail.text.toString().trim()
        val guarantor = editorGuarantor.text.toString().trim()
        // With a guarantor already set, an empty guarantor field passes; without one, it triggers
        // the warning.
        if (name.isEmpty() || surname.isEmpty() || (!hasGuarantor && guarantor.isEmpty())) {
            DialogMessage.show(context, getStr("warning"), getStr("reg_profile_fill_fields"))
            return
        }
        // Name, surname and email go in positions 0, 1 and 7, and an empty email is sent as null.
        RequestProfile.showProgress(Args(name, surname, null, null, null, null, null, email.ifEmpty { null }, null)) {
            // The guarantor code is posted only after the profile request finishes, and done runs
            // after whichever step comes last.
            if (hasGuarantor) done()
            else RegApi.postGuarantor.showProgress(Args(guarantor)) { done() }
        }
    }

    private fun done() {
        // invoke returns Unit, never null, so requestBack runs only when no callback was given.
        callback?.invoke() ?: requestBack()
    }
}
