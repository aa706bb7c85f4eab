/*
 * Drawer that paints a full-width solid rectangle in the given colour from the top of the header
 * down to its bottom.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Paints.FillPaint
import com.garraria.Paints.Rect

class DrawerSolidBackground(
	manager: DynamicHeaderManager,
	private val color: Int
): DrawerDynamicHeaderManager(manager) {

	override fun onDraw(
		canvas: Canvas,
		shell: UINavShell,
		drawingConst: DynamicHeaderManagerDrawConst
	) {
		// A collapsed header, with bottom 0 or less, draws nothing.
		if(drawingConst.bottom > 0) {
			Rect.set(0, 0, drawingConst.width, drawingConst.bottom)
			FillPaint.color = color
			canvas.drawRect(Rect, FillPaint)
		}
	}
}
