/*
 * A RelativeLayout that adds itself to manager.baseScreen when built and paints the dynamic header
 * behind its children. Each draw first refreshes manager.drawConst through fillDrawConst, then
 * paints a background, then runs listOfDrawers and then listOfAfterDrawers. Every drawer reads
 * that same drawConst, so fillDrawConst must run first. Drawers run only while a nav shell was
 * found on attach.
 */
package com.session.core.utils.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.widget.RelativeLayout
import com.session.core.AppConstKt
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.scrollheader.drawer.DrawerTabs
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class UIPanelDynamicHeader(
	context: Context,
	private val manager: DynamicHeaderManager
):RelativeLayout(context) {

	init {
		// A ViewGroup skips onDraw unless this flag is cleared, so the header would never paint
		// without it.
		setWillNotDraw(false)
		manager.baseScreen.addView(this, LPR.create().get())
		// The tab bar exists only when a tabs style is set. Its DrawerTabs is registered as an
		// after-drawer, so labels paint over every regular drawer.
		manager.settings.tabsStyle?.run {
			addView(manager.setScrollableTabsBar(minWidth, height, ScrollType.AlwaysBottom(), panelPadding).scrollView)

			manager.addAfterDrawer(DrawerTabs(manager, this))
		}
	}

	private fun defaultDraw(canvas: Canvas, drawingConst: DynamicHeaderManagerDrawConst){
		// фон экрана
		AppConstKt.drawShellGradient(canvas,0, drawingConst.bottom)
	}

	private var shell: UINavShell? = null

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		shell = searchNavShell()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		shell = null
	}

	override fun onDraw(canvas: Canvas) {
		manager.fillDrawConst()

		// A custom onDraw on the manager replaces the default gradient; the gradient is used when
		// none is set.
		manager.onDraw?.invoke(canvas, manager.drawConst)?:run {
			defaultDraw(canvas,  manager.drawConst)
		}

		shell?.run {
			manager.listOfDrawers.forEach {
				it.onDraw(canvas, this, manager.drawConst)
			}
			manager.listOfAfterDrawers.forEach {
				it.onDraw(canvas, this, manager.drawConst)
			}
		}

		super.onDraw(canvas)
	}
}
