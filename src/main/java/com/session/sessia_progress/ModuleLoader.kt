/*
 * Publishes the SessiaProgressHelper object under the ISessiaProgressHelper name when the module
 * loads.
 */
package com.session.sessia_progress

import com.session.core.interfaces.ISessiaProgressHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

class ModuleLoader : IModuleLoader() {

    override fun onLoad() {
        Helpers.register(ISessiaProgressHelper::class.java.name, SessiaProgressHelper)
    }
}
