/*
 * Drawer that asks the nav shell to draw its shadow at the header bottom, with an alpha that
 * follows the scroll factor.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst

class DrawerShadow(
	manager: DynamicHeaderManager,
	private val alphaMin: Int = 255,
	private val alphaMax: Int = 255
): DrawerDynamicHeaderManager(manager) {
	private var alphaTopWhite = 0
	override fun onDraw(
		canvas: Canvas,
		shell: UINavShell,
		drawingConst: DynamicHeaderManagerDrawConst
	) {
		// Linear blend truncated to Int. For example, alphaMin 0, alphaMax 255 and kScroll 0.5
		// give 127. With both defaults at 255 the alpha stays 255.
		alphaTopWhite = (alphaMin + (alphaMax - alphaMin) * drawingConst.kScroll).toInt()
		if(alphaTopWhite > 0) {
			canvas.save()
			// Save and restore keep this translation from shifting the drawers that run after this
			// one.
			canvas.translate(0f, drawingConst.bottom.toFloat())
			shell.drawShadow(canvas, alphaTopWhite)
			canvas.restore()
		}
	}
}
