package com.session.core.ui.swipe

/**
 * Whether a swipe in one direction is allowed.
 */
enum class EnumSwipeResolution {
    Yes,
    No
}
