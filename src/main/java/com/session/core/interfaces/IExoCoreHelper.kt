package com.session.core.interfaces

/**
 * The shared ExoPlayer core.
 */
interface IExoCoreHelper
