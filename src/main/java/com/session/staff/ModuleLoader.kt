/*
 * On module load, maps the staff list route, plus add and edit-by-numeric-id routes, both onto the
 * same employee edit screen.
 */
package com.session.staff

import com.session.core.Urls
import com.garraria.modules.IModuleLoader

class ModuleLoader: IModuleLoader() {
     override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/staff", "com.session.staff.ui.UIScreenStaff")

        Urls.registerUrl("/staff/add", "com.session.staff.ui.UIScreenEmployeeEdit")
        Urls.registerUrl("/staff/edit/%d", "com.session.staff.ui.UIScreenEmployeeEdit")
    }
}
