/*
 * Click handler that opens the /community/add route through runUrl and ignores the click details.
 */
package com.session.staff.ui

import com.session.core.extensions.ViewClickObject
import com.session.core.runUrl

object CreateCommunityClick: (ViewClickObject) -> Unit {
    override fun invoke(click: ViewClickObject) {
        "/community/add".runUrl()
    }
}
