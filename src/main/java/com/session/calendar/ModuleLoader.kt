/*
 * Calendar module hook: loading registers /calendar against the UIScreenCalendarV2 class name, and
 * opening exactly that url pushes a new calendar screen into the shell.
 */
package com.session.calendar

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.ui.shell.nav.INavShell

class ModuleLoader : ICoreModuleLoader(){
    override val name: String
        get() = "Calendar"

    override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/calendar", "com.session.calendar.UIScreenCalendarV2")
    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (url == "/calendar") {
            shell.addContent(
                UIScreenCalendarV2(shell.getContext())
            )
            return true
        }
        // Any other url, including /calendar with a suffix, returns false.
        return false
    }
}
