/*
 * Plugs this app's tab manager and helper into BaseApp. Each call to createNavShellRootManager
 * makes a new NavRootManager, while ApplicationHelper is one shared object.
 */
package com.session.business

import com.session.core.BaseApp
import com.session.core.interfaces.IApplicationHelper
import com.session.core.ui.shell.nav.INavShellRootManager

/** The Application named in the manifest. */
class App : BaseApp() {
    override fun createNavShellRootManager(): INavShellRootManager = NavRootManager()

    override fun createApplicationHelper(): IApplicationHelper = ApplicationHelper
}
