package com.session.core.interfaces

import com.session.core.ui.UISessionRequestRecycle

/**
 * The screen of the user's own options, as its IMySessiaPlugin plug-ins see it.
 */
interface IScreenMySessia {
    val listView: UISessionRequestRecycle

    /**
     * Rebuilds the list.
     */
    fun setupList()
}
