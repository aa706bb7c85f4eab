/*
 * Drawer that hands the header bottom and a corner radius to AppConstKt.drawScreenRound on every
 * frame.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.AppConstKt
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst

class DrawerScreenRound(
	manager: DynamicHeaderManager,
	private val round: Int = AppConstKt.roundScreenConst
): DrawerDynamicHeaderManager(manager) {
	override fun onDraw(
		canvas: Canvas,
		shell: UINavShell,
		drawingConst: DynamicHeaderManagerDrawConst
	) {
		// The radius is fixed at construction and defaults to AppConstKt.roundScreenConst. The
		// bottom is reread from drawingConst each frame.
		AppConstKt.drawScreenRound(canvas, round,  drawingConst.bottom)
	}
}
