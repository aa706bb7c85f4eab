/*
 * Same behavior as ButtonSaveCallbackOne: the result is ignored and Events.requestBack is sent.
 */
package com.session.staff.ui

import com.session.core.Events
import com.session.core.sendEvent
import com.garraria.updater.DataResultDynamic

object ButtonSaveCallbackTwo: (DataResultDynamic) -> Unit {
    override fun invoke(it: DataResultDynamic) {
        Events.requestBack.sendEvent()
    }
}
