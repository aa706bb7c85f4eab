/*
 * Lazily resolves IAppflyerHelper once; AppflyerHelper throws when none is registered, and
 * AppflyerHelperOpt yields null.
 */
@file:JvmName("IAppflyerHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val AppflyerHelper: IAppflyerHelper by lazy { Helpers.get(IAppflyerHelper::class.java)!! }

val AppflyerHelperOpt: IAppflyerHelper? by lazy { Helpers.get(IAppflyerHelper::class.java) }
