/*
 * Base for extra header painters that are registered on a DynamicHeaderManager and get the canvas,
 * nav shell and current draw values.
 */
package com.session.core.utils.scrollheader

import android.graphics.Canvas

import com.session.core.ui.shell.nav.UINavShell

abstract class DrawerDynamicHeaderManager(val manager: DynamicHeaderManager) {
    abstract fun onDraw(canvas: Canvas, container: UINavShell, drawingConst: DynamicHeaderManagerDrawConst)
}
