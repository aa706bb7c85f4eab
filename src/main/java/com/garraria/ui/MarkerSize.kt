package com.garraria.ui

/**
 * Size of a map marker, in pixels.
 */
data class MarkerSize(val width: Int, val height: Int)
