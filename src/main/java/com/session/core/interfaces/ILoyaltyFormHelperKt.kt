package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Null when no loyalty form module is registered.
 */
val loyaltyFormHelperOpt: ILoyaltyFormHelper? by lazy { Helpers.get(ILoyaltyFormHelper::class.java) }
