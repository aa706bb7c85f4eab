/*
 * Opens the receiver URL when a token exists; otherwise saves it as the next URL and asks the
 * nearby-markets screen to open registration.
 */
package com.session.maps

import com.session.core.Core
import com.session.core.runUrl
import com.session.core.utils.ViewHelper
import com.session.maps.ui.UIScreenMapsMarketsNear

fun String.runUrlAndCheckAuth(){
    if (Core.token.get() == null) {
        Core.nextUrl.save(this)

        val view = ViewHelper.SearchInCurrentActivity(UIScreenMapsMarketsNear::class.java)
        // The safe call means nothing happens if that screen isn't in the current activity.
        view?.toRegistration()

    } else {
        this.runUrl()
    }
}
