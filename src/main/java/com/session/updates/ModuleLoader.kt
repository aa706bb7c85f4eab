/*
 * Registers the "updates" module, which attaches a ComponentActivityAppUpdate to each activity
 * passed in, so that activity checks for a newer store version.
 */
package com.session.updates

import com.session.core.activity.BaseActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.components.IComponentActivity

class ModuleLoader : ICoreModuleLoader() {

    override fun onLoad() {
        super.onLoad()
    }

    override val name: String = "updates"

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        return listOf(ComponentActivityAppUpdate(context))
    }
}
