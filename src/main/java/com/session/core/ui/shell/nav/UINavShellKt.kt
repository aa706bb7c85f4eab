/*
 * Reads a screen's last movement type from its view tag, otherwise null.
 */
@file:JvmName("UINavShellKt")

package com.session.core.ui.shell.nav

val BaseScreen.lastMovementType: NavShellMovementType?
    get() = this.getTag(UINavShell.tagLastMovementType) as? NavShellMovementType
