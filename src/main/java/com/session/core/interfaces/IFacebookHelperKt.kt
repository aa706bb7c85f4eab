/*
 * FacebookOpt may be null; Facebook throws on first access when no IFacebookHelper is registered.
 */
@file:JvmName("IFacebookHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val FacebookOpt by lazy { Helpers.get(IFacebookHelper::class.java) }
val Facebook by lazy { Helpers.get(IFacebookHelper::class.java)!! }
