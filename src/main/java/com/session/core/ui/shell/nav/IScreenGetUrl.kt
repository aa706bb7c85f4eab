/*
 * Turns TopLayout and BottomLayout values into pixel offsets from Display padding and panel
 * height, and builds DataHelpOverlay objects from help-key strings.
 */
package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.AppType
import com.session.core.ui.UIShell
import com.garraria.Display

fun TopLayout.getOffset():Int =
    when(this){
        TopLayout.Top -> 0
        TopLayout.Status -> Display.topPadding
        // Panel puts the panel height on top of the status padding.
        TopLayout.Panel -> Display.topPadding + UIShell.panelHeight
    }

/** The same as layout.getOffset(), for callers that pass the layout. */
@JvmName("getOffsetOf")
fun getOffset(layout: TopLayout): Int = layout.getOffset()

fun String.overlayData(yOffset:Int = 0, callback: (()->Unit)?=null) = IScreenHelpOverlay.DataHelpOverlay(this, yOffset, callback)
/**
 * Chooses a prefix by the current AppType and appends the receiver, so "map" under SESSIA becomes
 * "help_context_map". Returns null if no listed type is current.
 */
fun String.overlayByAppData(yOffset:Int = 0, callback: (()->Unit)?=null): IScreenHelpOverlay.DataHelpOverlay? =
    when{
        AppType.KICKBACKS.isCurrent -> "help_kicksback_context_"
        AppType.SESSIA.isCurrent -> "help_context_"
        AppType.BUSINESS.isCurrent -> "help_business_context_"
        else -> null
    }?.let{ it + this }?.overlayData(yOffset, callback)

fun TopLayout.getOffset(view: View?): Int =
    when(this){
        TopLayout.Top -> 0
        TopLayout.Status -> Display.topPadding
        // Takes the panel height from the view itself when it is a UIShell, then from
        // IScreenAppearance, and falls back to the static height.
        TopLayout.Panel -> Display.topPadding + ((view as? UIShell)?.panelHeight ?: (view as? IScreenAppearance)?.shellPanelHeight ?: UIShell.panelHeight)
    }

fun BottomLayout.getOffset():Int =
    when(this){
        BottomLayout.Bottom -> 0
        BottomLayout.Navigation -> Display.bottomPadding
    }
