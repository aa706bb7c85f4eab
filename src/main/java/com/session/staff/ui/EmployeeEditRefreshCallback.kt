/*
 * After a result arrives, drops the cached employee data for edit.employeeId and then sends
 * requestBack.
 */
package com.session.staff.ui

import com.session.core.Events
import com.session.core.interfaces.api
import com.session.core.sendEvent
import com.garraria.updater.DataResultDynamic

class EmployeeEditRefreshCallback(private val edit: UIScreenEmployeeEdit): (DataResultDynamic) -> Unit {
    override fun invoke(it: DataResultDynamic) {
        // The cache is cleared before requestBack is sent.
        api.companyApi.getEmployee.clearCacheData(edit.employeeId)
        Events.requestBack.sendEvent()
    }
}
