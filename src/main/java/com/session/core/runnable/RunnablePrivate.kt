/*
 * A Runnable that shows a DialogMessage with the given title and text and an uppercased "ok"
 * button; Urls.runnedShell must be non-null when it runs.
 */
package com.session.core.runnable

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.dialog.DialogMessage
import com.garraria.AppResources

@Keep
class RunnablePrivate(
        val title: String,
        val text: String) : Runnable {

    override fun run() {
        val context = Urls.runnedShell!!.context
        val message = DialogMessage(context)
        message.setMessage(title, text, false, AppResources.getStr("ok").uppercase(), null)
        message.show()
    }
}
