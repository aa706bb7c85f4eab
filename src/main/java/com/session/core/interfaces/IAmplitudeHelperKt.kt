/*
 * Resolves IAmplitudeHelper once, on first access; the non-Opt property throws if nothing is
 * registered, and the Opt one gives null.
 */
@file:JvmName("IAmplitudeHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val AmplitudeHelper: IAmplitudeHelper by lazy { Helpers.get(IAmplitudeHelper::class.java)!! }

val AmplitudeHelperOpt: IAmplitudeHelper? by lazy { Helpers.get(IAmplitudeHelper::class.java) }
