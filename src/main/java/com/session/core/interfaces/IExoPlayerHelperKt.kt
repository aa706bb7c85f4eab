/*
 * ExoPlayer unwraps ExoPlayerOpt, throwing on first access when no implementation was found.
 */
@file:JvmName("IExoPlayerHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val ExoPlayer by lazy { ExoPlayerOpt!! }
val ExoPlayerOpt by lazy { Helpers.get(IExoPlayerHelper::class.java) }
