package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Null when no gifts module is registered.
 */
val giftsOpt: IGiftsHelper? by lazy { Helpers.get(IGiftsHelper::class.java) }
