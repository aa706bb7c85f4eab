package com.session.core.ui.shell.nav

/**
 * Where a screen's content ends: at the bottom of the window or above the navigation bar.
 */
enum class BottomLayout {
    Bottom,
    Navigation
}
