/*
 * GiftSpendOpt returns null without a registered IGiftSpendHelper; GiftSpend throws on first
 * access.
 */
@file:JvmName("IGiftSpendHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val GiftSpendOpt by lazy { Helpers.get(IGiftSpendHelper::class.java) }
val GiftSpend by lazy { Helpers.get(IGiftSpendHelper::class.java)!! }
