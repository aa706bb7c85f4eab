package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.api.RequestTags
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper

/**
 * Keeps tags initialized and refreshes the navigation shell's content whenever tag data changes.
 * Tags.initialize() runs on create, on each start and on each successful RequestTags event; a
 * reload happens only when it returns true. Tags are re-requested on every start except the first,
 * and reloadTabs clears the shell's cached views and re-adds the current view so it is rebuilt.
 */
class ComponentActivityTags(val activity: BaseActivity) : IComponentActivity(activity) {
    /**
     * Cleared after the first onStartActivity so the start that follows creation does not call
     * RequestTags.Send().
     */
    private var isFirstOnStart = true

    override fun handle(event: Int, data: Any?) {
        if (RequestTags.hasOKEvent(event) && Tags.initialize())
            reloadTabs()
    }

    override fun onCreateActivity() {
        super.onCreateActivity()
        Tags.initialize()
    }

    override fun onStartActivity() {
        if (!isFirstOnStart) RequestTags.Send()
        isFirstOnStart = false
        if (Tags.initialize())
            reloadTabs()
    }

    override fun onStopActivity() {}

    private fun reloadTabs() {
        // Does nothing when no UINavShell is found in the current activity.
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.let {
            it.rootManager?.cleanCache()
            it.currentView?.let(it::addContent)
        }
    }
}
