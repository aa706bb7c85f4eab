package com.garraria.modules

/**
 * A module of the app. Modules are named in the manifest; Modules.initAll creates each one and
 * calls onLoad, where it registers its urls and helpers.
 */
open class IModuleLoader {
    open val name: String
        get() = javaClass.name

    open fun onLoad() {}

    companion object {
        /** A url the main shell opens after its start, for tests. */
        @JvmStatic
        var urlForTest: String? = null
    }
}
