package com.session.core.ui.shell

/**
 * Side of the top bar an icon goes to: Left after the back button, Right before the support icon.
 */
enum class IconPlacement {
    Left,
    Right
}
