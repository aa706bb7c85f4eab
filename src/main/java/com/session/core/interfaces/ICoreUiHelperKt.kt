package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; throws if no ICoreUiHelper is registered.
 */
val coreUi: ICoreUiHelper by lazy { Helpers.get(ICoreUiHelper::class.java)!! }
