package com.session.core.ui.shell.nav

import com.session.core.data.DataTab

/**
 * The root tabs of the main shell; firstIndex is the home tab.
 */
interface INavShellRootManager {
    val tabsInternal: ArrayList<DataTab>

    val firstIndex: Int

    /**
     * Root screens are cached, so a tab opens where it was left.
     */
    fun containUrl(url: String): Boolean = tabsInternal.any { it.url == url }

    /**
     * Drops the built tabs so they are built again (after the tag set changed).
     */
    fun cleanCache()
}
