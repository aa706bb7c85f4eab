package com.session.core.interfaces

/**
 * The player helper; throws on first access if none is registered.
 */
val exoPlayer: IExoPlayerHelper
    @JvmName("exoPlayerHelper") get() = ExoPlayer

@JvmName("exoPlayerInstance")
fun getExoPlayer(): IExoPlayerHelper = ExoPlayer

@JvmName("exoPlayerOpt")
fun getExoPlayerOpt(): IExoPlayerHelper? = ExoPlayerOpt
