package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.ui.shell.nav.UINavShell

/**
 * A post shown in the calendar by an ICalendarPlugin; a tap calls [opener] with [payload].
 */
class DataItemCalendarPlugin(
    val post: DataPost,
    val payload: Any,
    val opener: (UINavShell, Any) -> Unit
)
