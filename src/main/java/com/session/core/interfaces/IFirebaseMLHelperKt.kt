/*
 * Each property does its own one-time Helpers lookup; FirebaseML throws when none is registered.
 */
@file:JvmName("IFirebaseMLHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val FirebaseMLOpt by lazy { Helpers.get(IFirebaseMLHelper::class.java) }

val FirebaseML by lazy { Helpers.get(IFirebaseMLHelper::class.java)!! }
