package com.session.registration.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradient
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IZxingHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

/**
 * A QR scanner over the whole screen, an info text and buttons below it. Each code read goes to
 * the result callback with a function that resumes the scanning; when the callback returns false
 * the scanning resumes at once.
 */
open class UIScreenRegQR(
    context: Context,
    textInfo: String?,
    private var callback: ((qr: String, resume: () -> Unit, context: Context) -> Boolean)?
) : BaseScreen(context) {
    private val scanner = Helpers.get(IZxingHelper::class.java)?.createView(context)

    private val textInfo = TextView(context).apply {
        PaintsSessia.SetText(this, 16, Color.WHITE)
        gravity = Gravity.CENTER
    }

    private val buttons = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        id = View.generateViewId()
    }

    override fun getTitle(): CharSequence? = getStr("qr_scanner")

    init {
        setBackgroundColor(Color.BLACK)
        (scanner as? View)?.let { addView(it, LPR.create().get()) }
        addView(buttons, LPR.createMW().bottom().margins(Dimens.d16, 0, Dimens.d16, Dimens.d16 + Display.bottomPadding).get())
        addView(this.textInfo, LPR.createMW().above(buttons).margins(Dimens.d16, 0, Dimens.d16, Dimens.d16).commit())
        scanner?.setOnRead { onRead(it) }
        setTextInfo(textInfo)
    }

    fun setResultCallback(callback: ((qr: String, resume: () -> Unit, context: Context) -> Boolean)?) {
        this.callback = callback
    }

    fun setTextInfo(text: CharSequence?) {
        textInfo.text = text ?: ""
    }

    /** A button under the scanner; its action gets the resume function and the button. */
    fun addButton(text: CharSequence, action: (resume: () -> Unit, button: View) -> Unit) {
        val button = UIButtonGradient(context)
        button.text = text
        button.click { action(::resume, view) }
        buttons.addView(button, LPL.createMW().marginTop(Dimens.d8).get())
    }

    private fun resume() {
        scanner?.resume()
    }

    private fun onRead(qr: String) {
        if (callback?.invoke(qr, ::resume, context) != true) resume()
    }
}
