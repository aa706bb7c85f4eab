package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Null when no maps module is registered.
 */
val mapsOpt: IMapsHelper? by lazy { Helpers.get(IMapsHelper::class.java) }
