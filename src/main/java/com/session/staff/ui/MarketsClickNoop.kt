/*
 * Click handler for markets that does nothing when invoked.
 */
package com.session.staff.ui

import com.session.core.extensions.ViewClickObject

object MarketsClickNoop: (ViewClickObject) -> Unit {
    override fun invoke(click: ViewClickObject) {
    }
}
