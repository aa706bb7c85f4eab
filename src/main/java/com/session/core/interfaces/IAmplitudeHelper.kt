package com.session.core.interfaces

/**
 * Amplitude analytics.
 */
interface IAmplitudeHelper
