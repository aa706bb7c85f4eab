/*
 * ExoCore throws on first access if no IExoCoreHelper is registered; ExoCoreOpt yields null
 * instead.
 */
@file:JvmName("IExoCoreHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val ExoCore by lazy { Helpers.get(IExoCoreHelper::class.java)!! }
val ExoCoreOpt by lazy { Helpers.get(IExoCoreHelper::class.java) }
