/*
 * Shows a ticket's messages, loaded by ticketMessages with the ticket id. For a ticket not known
 * to be closed, it also shows an editor and a send button in the bottom frame. The ticket's params
 * come from the constructor or, when that is null, from the "ticket" object in the cached messages
 * answer. Once messages arrive, handle hides the bottom frame if the ticket turns out to be
 * closed.
 */
package com.session.support.ui

import android.content.Context
import android.widget.LinearLayout
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.ResponceUtil
import com.session.support.api.SupportApi
import com.session.support.tickets.TicketScreens
import com.garraria.Dimens
import com.garraria.updater.ListVisualizer
import kotlinx.coroutines.launch

/**
 * The messages of a support ticket, and a field to write the next one (not for a closed ticket).
 * Opened by url with the ticket's id alone, it reads the ticket from the messages' answer.
 */
class UIScreenSupportMessenger(context: Context, private val ticketId: Int, private var params: SupportApi.TicketParams?) :
    BaseScreen(context) {

    private val editor = UIEditor(context).apply {
        setHintText(getStr("message"))
        setupTheme(UIEditor.Theme.GRAYFORM)
        isSingleLine = false
    }

    init {
        // Message rows are drawn as UIItemSupportMessage bubbles.
        ListVisualizer.Register(SupportApi.ticketMessages.name) { UIItemSupportMessage(it) }
        getUIRecycle().setData(SupportApi.ticketMessages, ticketId)
        // Null params, as when the screen is opened by url, counts as open here; handle may hide
        // the editor later.
        if (params?.isClosed != true) {
            getUIBottomFrame().addView(editor, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = Dimens.d20
                rightMargin = Dimens.d20
            })
            getUIButton().apply {
                text = getStr("send")
                click { send() }
            }
        }
    }

    override fun handle(event: Int, initiator: Any?) {
        super.handle(event, initiator)
        // Opened by url, a closed ticket is known only once its messages have come.
        if (SupportApi.ticketMessages.hasOKEvent(event) && ticketParams()?.isClosed == true) getUIBottomFrame().visibility = GONE
    }

    /**
     * Stored in params on first success, so later calls and getTitle use it; stays null until the
     * messages answer is cached.
     */
    private fun ticketParams(): SupportApi.TicketParams? = params
        ?: SupportApi.ticketMessages.getCacheData(ticketId)?.getDynamic(null, "ticket")
            ?.let { TicketScreens.getTicketParams(it) }
            ?.also { params = it }

    private fun send() {
        val text = editor.text.toString().trim()
        val params = ticketParams()
        // Blank text, or a ticket not yet known, sends nothing.
        if (text.isEmpty() || params == null) return
        launch {
            val response = SupportApi.sendMessage.sendAsync(*SupportApi.ArgsSendMessage(params, null, text)).await()
            // On success the field clears and the list reloads to show the new message; on failure
            // the text stays and an error dialog shows.
            if (response.isOk) {
                editor.setText("")
                getUIRecycle().requestUpdate()
            } else {
                DialogMessage.show(context, getStr("error"), ResponceUtil.GetError(response))
            }
        }
    }

    override fun getTitle(): CharSequence? = params?.categoryName ?: getStr("support")

    override fun getInAppUrl(): String = "/support/$ticketId"

    override fun hasSupportButton(): Boolean = false
}
