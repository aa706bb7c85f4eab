/*
 * Resolves IApiHelper once, on first use; the !! throws if none is registered.
 */
@file:JvmName("IApiHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val Api: IApiHelper by lazy { Helpers.get(IApiHelper::class.java)!! }
