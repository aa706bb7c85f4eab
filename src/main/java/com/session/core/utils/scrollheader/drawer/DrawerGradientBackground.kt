/*
 * Drawer that fills the header area with one fixed colour. Its height comes from an optional
 * selector, or else from the header bottom.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Dimens.f30
import com.garraria.Paints.FillPaint
import com.garraria.Paints.Rect

class DrawerGradientBackground(
	manager: DynamicHeaderManager,
	private val heightSelector: ((DynamicHeaderManagerDrawConst) -> Number?)? = null
): DrawerDynamicHeaderManager(manager) {

	fun setBlurSourceMaxSide(getter: BitmapPaintGetter, radius: Int = 3, maxSide: Int = 400){

	}

	override fun onDraw(
		canvas: Canvas,
		shell: UINavShell,
		drawingConst: DynamicHeaderManagerDrawConst
	) {
		// The selector is optional and may return null, and in both cases the height falls back to
		// drawingConst.bottom.
		val ht = heightSelector?.let {
			// A fractional Number is truncated by toInt.
			it(drawingConst)?.toInt()
		}?:drawingConst.bottom

		// Nothing is drawn for a zero or negative height.
		if(ht > 0) {
			val headerGradientFade = f30
			// The top edge starts above the canvas by f30 times (1 - kScroll). With kScroll 0 it
			// sits f30 above the origin, and with kScroll 1 it sits at 0, so the top edge moves as
			// kScroll changes.
			Rect.set(0, (-headerGradientFade * (1f - drawingConst.kScroll)).toInt(), drawingConst.width, ht)
			FillPaint.color = -10404866
			canvas.drawRect(Rect, FillPaint)
		}
	}
}
