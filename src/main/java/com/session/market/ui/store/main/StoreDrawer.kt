package com.session.market.ui.store.main

import android.graphics.Canvas
import android.graphics.Color
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic

/**
 * Draws the store's name and subtitle in the expanded header of the store screen, fading out as
 * the header collapses. They are drawn once the store is known and its showcase shows data.
 */
class StoreDrawer(private val host: IStoreScreenHost, manager: DynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    var storeData: DataResultDynamic? = null
        set(value) {
            field = value
            manager.header.invalidate()
        }

    /** The showcase shows data (see IStoreScreenHost.invalidateHeader). */
    var hasCache = false

    override fun onDraw(canvas: Canvas, container: UINavShell, drawingConst: DynamicHeaderManagerDrawConst) {
        val data = storeData ?: return
        if (!hasCache || host.isMinState) return
        val alpha = (drawingConst.kScroll * 255).toInt().coerceIn(0, 255)
        if (alpha == 0) return
        val width = drawingConst.width - Dimens.d32
        if (width <= 0) return
        val name = Paints.GetSL(data.getString("", "name"), width, "OpenSans-Bold.ttf", 22, Color.WHITE)
        val subTitle = data.getString(null, "sub_title")?.takeIf { it.isNotBlank() }?.let {
            Paints.GetSL(it, width, "OpenSans-Regular.ttf", 14, Color.WHITE)
        }
        val bottom = drawingConst.bottom - drawingConst.tabsHeight - Dimens.d16
        val top = bottom - name.height - (subTitle?.height ?: 0)
        val count = canvas.saveLayerAlpha(null, alpha)
        canvas.translate(Dimens.d16.toFloat(), top.toFloat())
        name.draw(canvas)
        if (subTitle != null) {
            canvas.translate(0f, name.height.toFloat())
            subTitle.draw(canvas)
        }
        canvas.restoreToCount(count)
    }
}
