package com.session.core.ui.shell.nav

/**
 * Where a screen's content starts: at the top of the window, under the status bar, or under the
 * shell's top panel.
 */
enum class TopLayout {
    Top,
    Status,
    Panel
}

/**
 * The top offset of this layout in pixels.
 */
val TopLayout.offset: Int
    get() = getOffset()
