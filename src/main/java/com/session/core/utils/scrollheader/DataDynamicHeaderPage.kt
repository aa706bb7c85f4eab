/*
 * Describes one tab of the dynamic header and caches what is costly to measure for it.
 * calculateTabWidth builds on calculateContentWidth, and both keep their result until invalidate
 * clears it. invalidate clears only when the hash of url, name, prefix, counter and icon changes,
 * or when hasScaling is set. The four cacheObj slots and view are open for other drawing code to
 * fill, and they are wiped together with the widths. With a newCounterStorageId, the counter is
 * read back from that storage on each invalidate.
 */
package com.session.core.utils.scrollheader

import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.ICountersHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.FormHashCalculator
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper

open class DataDynamicHeaderPage(
    val url: String, var name: String, var prefixText: String? = null, var newCounter: Int = 0,
    var swipeable: Boolean = true, var icon: String? = null, var iconColor: Int? = null,
    val newCounterStorageId: Int? = null)
{
    /**
     * Null when no storage id is given; then newCounter changes only when it is set directly.
     */
    private val storageCounter: SettingHelper.Storage<Int>? = newCounterStorageId?.let { SettingHelper.Storage.Create(it) }
    internal val drawableCounter: BaseDrawableCounterBubble = Helpers.get(ICountersHelper::class.java)!!.createDrawableCounterBubble()
    internal var hasScaling: Boolean = false
    internal var cacheWidth: Int? = null

    private var lastDrawHash: Int? = null
    private var cacheContentWidth: Int? = null
    var cacheObj0: Any? = null
    var cacheObj1: Any? = null
    var cacheObj2: Any? = null
    var cacheObj3: Any? = null
    var view: BaseScreen? = null

    // Syncs the counter with its storage and hashes everything that affects drawing
    private fun hashForDrawing(): Int {
        newCounter = storageCounter?.get() ?: newCounter
        return FormHashCalculator.Get(url, name, prefixText, newCounter, icon)
    }

    fun calculateContentWidth(style: DynamicHeaderManagerTabsStyle): Int {
        var result = cacheContentWidth
        if(result == null) {
            val prefixedName = prefixText?.let { it + " " + name }
            if (prefixedName != null) {
                // getTextBounds writes into the shared Paints.Rect, whose width is read a few
                // lines below, so nothing may measure into it in between.
                style.namePaint.getTextBounds(prefixedName, 0, prefixedName.length, Paints.Rect)
            }
            if (prefixedName == null) {
                style.namePaint.getTextBounds(name, 0, name.length, Paints.Rect)
            }

            val iconWidth = if (icon != null) style.iconSize + style.iconAfterMargin else 0
            drawableCounter.setFixedData(newCounter)
            // Example: icon size 24 with margin 8, text width 60 and a counter bubble 20 wide with
            // margin 4 give 32 + 60 + 24 = 116. Without an icon or a counter, those parts are 0.
            result = iconWidth + Paints.Rect.width() + if (drawableCounter.hasCounter) { drawableCounter.intrinsicWidth + style.counterBeforeMargin } else { 0 }
            cacheContentWidth = result
        }
        return result
    }

    fun calculateTabWidth(style: DynamicHeaderManagerTabsStyle): Int {
        var result = cacheWidth
        if(result == null) {
            // Padding goes on both sides and minWidth is a floor: content 80, padding 12 and
            // minWidth 120 give max(104, 120) = 120.
            result = Math.max(calculateContentWidth(style) + style.tabPadding * 2, style.minWidth)
            cacheWidth = result
        }
        return result
    }

    fun invalidate() {
        val hashForDrawing = hashForDrawing()

        // A redraw forced through hasScaling skips the early return even when the hash is
        // unchanged.
        if (lastDrawHash != null && lastDrawHash == hashForDrawing && !hasScaling)
            return
        lastDrawHash = hashForDrawing

        hasScaling = false
        cacheContentWidth = null
        cacheWidth = null
        cacheObj0 = null
        cacheObj1 = null
        cacheObj2 = null
        cacheObj3 = null
    }
}
