/*
 * Lazily resolves IChatHelper once; ChatHelper throws if it is missing, and ChatHelperOpt returns
 * null.
 */
@file:JvmName("IChatHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val ChatHelper: IChatHelper by lazy { Helpers.get(IChatHelper::class.java)!! }

val ChatHelperOpt: IChatHelper? by lazy { Helpers.get(IChatHelper::class.java) }
