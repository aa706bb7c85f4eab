/*
 * Calendar plugin contract: requestData starts loading for a key and category and returns its
 * coroutine Job, getData reads data for the same pair, and getIcons supplies shell icons.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import kotlinx.coroutines.Job

interface ICalendarPlugin {
    fun requestData(key: String, category: String): Job
    fun getData(key: String, category: String): List<DataItemCalendarPlugin>?
    fun getIcons(activity: BaseScreen): List<DataShellIcon>?
}
