package com.session.core.ui.shell.nav

import com.session.core.ui.UISessionRequestRecycle

/**
 * A screen whose list is reloaded when an update arrives for its url.
 */
interface IScreenHasRequestRecycle {
    val listView: UISessionRequestRecycle
}
