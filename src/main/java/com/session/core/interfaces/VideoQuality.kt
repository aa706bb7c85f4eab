package com.session.core.interfaces

/**
 * Which stream qualities a player may pick from; [hlsPostfix] is added to a video's url to get its
 * HLS playlist.
 */
enum class VideoQuality(val hlsPostfix: String) {
    /** The master playlist, listing every quality. */
    All("/master.m3u8")
}
