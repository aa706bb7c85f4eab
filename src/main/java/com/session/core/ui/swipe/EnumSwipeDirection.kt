package com.session.core.ui.swipe

/**
 * Direction the finger moved.
 */
enum class EnumSwipeDirection {
    Left,
    Up,
    Right,
    Down
}
