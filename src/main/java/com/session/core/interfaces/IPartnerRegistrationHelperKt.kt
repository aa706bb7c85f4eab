package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Null when no partner registration module is registered.
 */
val partnerRegistrationOpt: IPartnerRegistrationHelper? by lazy { Helpers.get(IPartnerRegistrationHelper::class.java) }

@JvmName("partnerRegistrationHelperOpt")
fun getPartnerRegistrationOpt(): IPartnerRegistrationHelper? = partnerRegistrationOpt
