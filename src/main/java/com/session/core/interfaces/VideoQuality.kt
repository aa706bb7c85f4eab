package com.session.core.interfaces

/**
 * Which stream qualities a player may pick from.
 */
enum class VideoQuality {
    All
}
