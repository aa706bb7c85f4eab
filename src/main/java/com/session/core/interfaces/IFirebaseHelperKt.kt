/*
 * FirebaseOpt tolerates a missing IFirebaseHelper; Firebase fails with an exception on first
 * access instead.
 */
@file:JvmName("IFirebaseHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val FirebaseOpt by lazy { Helpers.get(IFirebaseHelper::class.java) }

val Firebase by lazy { Helpers.get(IFirebaseHelper::class.java)!! }
