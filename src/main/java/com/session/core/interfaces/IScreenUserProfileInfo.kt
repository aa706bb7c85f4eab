package com.session.core.interfaces

import com.session.core.ui.UISessionRequestRecycle

/**
 * The user profile info screen, as its plug-ins see it.
 */
interface IScreenUserProfileInfo {
    val listView: UISessionRequestRecycle

    /**
     * Rebuilds the list.
     */
    fun setupList()
}
