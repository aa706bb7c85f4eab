/*
 * Draws the tab strip for the header's pages, covering only the visible range given by drawConst.
 * Each tab gets an underline when selected, an optional icon, a one-line label and an optional
 * counter. The icon getter and label layout are cached on the page in cacheObj1 and cacheObj0, so
 * later frames reuse them. After the visible tabs, the first pending counter of a hidden tab may
 * be pinned near the right edge.
 */
package com.session.core.utils.scrollheader.drawer

import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.ImageUtils as DrawUtils
import com.garraria.Paints.FillPaint
import com.garraria.Paints.Rect
import kotlin.math.max

class DrawerTabs(
	manager: DynamicHeaderManager,
	private val style: DynamicHeaderManagerTabsStyle
): DrawerDynamicHeaderManager(manager) {

	override fun onDraw(
		canvas: Canvas,
		shell: UINavShell,
		drawingConst: DynamicHeaderManagerDrawConst
	) {
		drawingConst.pages?.run {
			// With fewer than two pages no tabs and no counters are drawn.
			if(size < 2) return
			var tabX = drawingConst.tabsOffsetVisibleFrom
			// The row is lifted by d5 times kAccScroll.
			val tabY = (drawingConst.tabsOffsetY - Dimens.d5 * drawingConst.kAccScroll).toInt()
			val maxCounterPositionRight = Dimens.d6

			// Right edge of the last counter drawn. Later counters use it so they do not overlap,
			// and the trailing hidden-tab counter uses it too.
			var maxCounterTextRight = 0
			for(index in drawingConst.tabsVisibleFrom until drawingConst.tabsVisibleUntil) {
				val page = this[index]
				val tabW = page.calculateTabWidth(style)

				// Centres the content in the tab. For example, tabW 100 and content width 60 give
				// contentX = tabX + 20.
				var contentX = tabX + (tabW - page.calculateContentWidth(style)) / 2

				val selected = index == drawingConst.currentPage

				val ds = style
				if(selected){ // рисуем подложку под каждое выбранную ячейку
					val line = Dimens.d2
					// The underline is inset by a ninth of the tab width on each side. A 90-wide
					// tab gets a 70-wide line, d2 tall, at the header bottom.
					val offset = tabW / 9
					FillPaint.color = ds.selectionColor
					Rect.set(
						tabX + offset,
						drawingConst.bottom - line,
						tabX + tabW - offset,
						drawingConst.bottom)
					canvas.drawRect(Rect,  FillPaint)
				}
				(page.cacheObj1 as? BitmapPaintGetter ?: page.icon?.run {
					BitmapPaintGetter(drawingConst.header).also {
						page.cacheObj1 = it
						it.setResource(this, ds.iconSize, page.iconColor)
					}
				})?.apply {
					bitmap?.run {
						Rect.setWH(
							contentX,
							tabY + (drawingConst.tabsHeight - ds.iconSize) / 2,
							ds.iconSize,
							ds.iconSize
						)
						DrawUtils.DrawImage(canvas,
							this,
							Rect,
							false
						)
					}

					contentX += (ds.iconSize + ds.iconAfterMargin)
				}


				// Built once per page: a prefix in prefixColor followed by a space and the name,
				// or just the name, or an empty string. It is trimmed to one line within tabW.
				val wrapper = page.cacheObj0 as? StaticLayoutWrapper ?: (page.prefixText?.let prefixText@{
					CharsStyler.create(it, ds.prefixColor).append(" ${page.name}").get()
				}?:page.name ?: "").let { text ->
					wrap(DrawUtils.trimChars(text,
						Layout.Alignment.ALIGN_NORMAL,
						1,
						ds.namePaint,
						tabW
					)).also {
						page.cacheObj0 = it
					}
				}
				wrapper.run {
					if(selected){ // если выбранная ячейка , то делаем шрифт цветным
						// The layout is cached and reused across frames, so its paint colour is
						// swapped only for this draw and then restored.
						val oc = staticLayout.paint.color
						staticLayout.paint.color = ds.selectionColor
						draw(canvas,
							contentX,
							tabY,
							drawingConst.tabsHeight
						)
						staticLayout.paint.color = oc
					} else {
						draw(canvas,
							contentX,
							tabY,
							drawingConst.tabsHeight
						)
					}
				}

				page.drawableCounter.run {
					if(!hasCounter) return@run

					contentX += (wrapper.width + ds.counterBeforeMargin)
					// A counter that would pass width minus d6 is pulled back to that limit. If
					// the previous counter ends too close, it goes d6 past that counter's right
					// edge instead.
					if(contentX > drawingConst.width - maxCounterPositionRight){
						contentX = max(drawingConst.width - maxCounterPositionRight, maxCounterTextRight + maxCounterPositionRight)
					}
					maxCounterTextRight = contentX + intrinsicWidth
					draw(canvas,
						contentX,
						tabY + (drawingConst.tabsHeight - intrinsicHeight) / 2
					)
				}

				tabX += tabW
			}

			// the first counter of the tabs beyond the visible range is shown at the right edge
			val maxX = maxCounterTextRight + maxCounterPositionRight
			// This runs only when the visible counters leave room before the right edge. The break
			// means at most one hidden counter is drawn.
			if(maxX < drawingConst.width) {
				for(index in drawingConst.tabsVisibleUntil until size) {
					val counter = this[index].drawableCounter
					if(!counter.hasCounter) continue

					counter.draw(canvas,
						max(drawingConst.width - maxCounterPositionRight, maxX),
						tabY + (drawingConst.tabsHeight - counter.intrinsicHeight) / 2
					)
					break
				}
			}
		}
	}
}
