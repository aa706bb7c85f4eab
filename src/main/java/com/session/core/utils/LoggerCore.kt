/*
 * Keeps an in-memory history of recent log lines. send formats each entry, appends it to
 * queueLastLog under a lock, and trims from the front to at most 200 entries in developer mode or
 * 50 otherwise.
 */
package com.session.core.utils

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.ui.shell.nav.getFullInAppUrl
import java.util.ArrayList
import java.util.Date

object LoggerCore {

    val queueLastLog = ArrayList<String>()

    fun send(table: String, segment: String, text: String) {
        val developer = Core.developer.get()
        // developers keep a longer history
        val size = if(developer) 200 else 50
        synchronized(queueLastLog) {
            if(developer)
                // A space follows table only when table is non-empty, while segment and text are
                // joined directly. So table "Net", segment "GET " and text "x" give "Net GET x".
                queueLastLog.add("${BaseApp.currentScreen?.getFullInAppUrl()?.let { "$it\n" } ?: ""}${Date()}\n$table${if(table.isNotEmpty()) " " else ""}$segment$text")
            else
                queueLastLog.add("${Date()}\n$table${if(table.isNotEmpty()) " " else ""}$segment$text")

            // The limit is recomputed on every call, so after leaving developer mode the next send
            // trims a 200-entry history to 50, dropping the oldest entries first.
            while(queueLastLog.size > size) {
                queueLastLog.removeAt(0)
            }
        }
    }

}
