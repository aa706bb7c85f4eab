package com.session.core.ui.shell.nav

/**
 * How the shell reached the current screen.
 */
enum class NavShellMovementType {
    Push,
    Back,
    Tab
}
