/*
 * Gives Kotlin and Java callers the registered progress helper; the annotations fix the names Java
 * sees, and one top-level function forwards dialog registration to it.
 */
@file:JvmName("ISessiaProgressHelperKt")

package com.session.core.interfaces

import com.session.core.dialog.ProgressDialogView
import com.garraria.modules.Helpers

/**
 * Looked up once; throws if no ISessiaProgressHelper is registered.
 */
val sessiaProgress: ISessiaProgressHelper by lazy { Helpers.get(ISessiaProgressHelper::class.java)!! }

@JvmName("sessiaProgressHelper")
fun getSessiaProgress(): ISessiaProgressHelper = sessiaProgress

/**
 * Reads sessiaProgress, so the first call runs the lookup.
 */
fun registerProgressView(progress: ProgressDialogView<*>, id: Int) = sessiaProgress.registerProgressView(progress, id)
