/*
 * Draws a page title in a dynamic header and fades it in as the header scrolls. onDraw builds the
 * title text into a wrapped static layout once and hands it to a BitmapPaintGetter. It then draws
 * that bitmap between the shell's icon areas. The cached layout is dropped when the page changes,
 * unless a fixed title is set, and whenever setTitle changes the title, so the next draw rebuilds
 * it.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.ImageUtils as DrawUtils
import com.garraria.Paints
import kotlin.math.max
import kotlin.math.min

class DrawerTitle(
    manager: DynamicHeaderManager,
    private var fixedTitle: String? = null,
) : DrawerDynamicHeaderManager(manager) {

    private var alphaText: Int = 0
    /**
     * Optional gate: when it is null, or returns anything but false, the title may be drawn.
     */
    var isDraw: ((dmdc: DynamicHeaderManagerDrawConst) -> Boolean)? = null

    private var slTitle: StaticLayoutWrapper? = null
    private var bitmapTitle = BitmapPaintGetter(manager.header)

    /**
     * Starts at -1 so the first draw records the page as a change.
     */
    private var lastCurrentPage = -1


    override fun onDraw(canvas: Canvas, shell: UINavShell, drawingConst: DynamicHeaderManagerDrawConst) {
        with(drawingConst) {
            if (lastCurrentPage != currentPage) {
                lastCurrentPage = currentPage
                if (fixedTitle == null)
                    slTitle = null
            }
            // Title alpha grows with the accumulated scroll
            alphaText = (kAccScroll * 300 - 45).toInt()
            // With kAccScroll at 0.15 the alpha is 0 and nothing is drawn, while at 0.5 it is 105.
            // The title also stays hidden while the search component is visible.
            if (isDraw?.invoke(drawingConst) != false && alphaText > 0 && !shell.componentSearch.isVisible) {
                if (slTitle == null) {
                    // Fixed title first, then the current page view's title, then the page name
                    val title =
                        fixedTitle
                            ?: (manager.currentPageView?.title
                                ?: (drawingConst.pages?.getOrNull(currentPage)?.name
                                    ?: ""))
                    slTitle = Paints.GetSL(title, "OpenSans-Bold.ttf", 18, Color.WHITE)
                        .wrap()
                    bitmapTitle.setStaticLayout(slTitle!!.staticLayout)
                }
                bitmapTitle.getBitmap()?.let { bitmap ->
                    val leftOffset = shell.getLeftIconsOffset()
                    val rightOffset = shell.getRightIconsOffset()
                    // Dividing by the scale the bitmap was rendered at gives bounds in layout
                    // units.
                    val w = (bitmap.width / bitmapTitle.lastSlscale).toInt()
                    val h = (bitmap.height / bitmapTitle.lastSlscale).toInt()
                    // Centres the title but never starts it left of the left icons plus a margin.
                    // The line computing r then clips it at the right icons.
                    val l = max((width - w) / 2, leftOffset + Dimens.d16)
                    // When kScroll is 0 the title is raised by Dimens.f30, and when kScroll is 1
                    // it sits at the panel centre.
                    val t =
                        (Display.topPadding + (UIShell.panelHeight - h) / 2 - Dimens.f30 * (1f - kScroll)).toInt()
                    val r = l + min(w, width - rightOffset - l)
                    val b = t + h
                    Paints.Rect.set(l, t, r, b)
                    DrawUtils.DrawImageXY(canvas, bitmap, Paints.Rect, true, alphaText)
                }
            }
        }
    }

    /**
     * Passing null switches back to page-derived titles. An unchanged value does nothing, so no
     * rebuild or redraw happens.
     */
    fun setTitle(fixedTitle: String? = null) {
        if (this.fixedTitle != fixedTitle) {
            this.fixedTitle = fixedTitle
            slTitle = null
            manager.header.invalidate()
        }
    }
}
