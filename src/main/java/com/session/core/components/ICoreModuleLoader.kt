package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.IModuleLoader

/**
 * A module of the app: besides its registered urls it may open urls by code and add components
 * to activities.
 */
abstract class ICoreModuleLoader : IModuleLoader() {

    /**
     * Opens url in shell when this module handles it.
     */
    open fun searchUrlOpen(url: String, shell: INavShell): Boolean = false

    open fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? = null

    /**
     * Called when the user's data is cleared; files named in excludeList are kept.
     */
    open fun clearUserCache(excludeList: ArrayList<String>, userExit: Boolean) {}

    /**
     * Called when the app is low on memory: drop what can be made again.
     */
    open fun onLowMemory() {}
}
