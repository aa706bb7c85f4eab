/*
 * Draws the expanded part of a user's profile header straight onto the header canvas rather than
 * as views. setData turns the profile data into a photo getter, text layouts for the name and
 * status, and, in client apps only, labels for up to two actions from ManagerUserActions; it then
 * invalidates the header. onDraw runs for each header frame and fades everything by the collapse
 * factor kScroll. It also refills rectStatus, rectButton1 and rectButton2 with where the status
 * and buttons were drawn, so code elsewhere can hit-test taps against them.
 */
package com.session.profile.v2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.session.core.AppType
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.FioHelper
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Dimens
import com.garraria.ImageUtils
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

/**
 * The expanded part of a user's profile header: the photo, the name and the status under it (a
 * tap on rectStatus shows the whole status), and in client apps the two main actions as buttons
 * (rectButton1, rectButton2). It moves up and fades out as the header collapses.
 */
class ProfileDrawer(private val screen: BaseUIScreenProfile, manager: DynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    /**
     * These hit areas are in header coordinates and are rewritten on every draw, so they hold only
     * the last frame's positions.
     */
    val rectButton1 = Rect()
    val rectButton2 = Rect()
    val rectStatus = Rect()

    /** The actions shown as buttons (client apps), from ManagerUserActions. */
    var listOfActions: List<ManagerUserActions.DataUserAction>? = null
        private set

    /**
     * Bound to the header view it draws into; onDraw draws its bitmap only once one is there.
     */
    val bitmapUserGetter = BitmapPaintGetter(manager.header).setAnimation()

    private var slName: StaticLayoutWrapper? = null
    private var slStatus: StaticLayoutWrapper? = null
    private var slButtons: List<StaticLayoutWrapper> = emptyList()

    fun setData(data: DataResultDynamic?) {
        // With null data the name is empty, and no status or actions are shown.
        val name = data?.let { FioHelper.getFio(it.getString(null, "name"), it.getString(null, "surname")) } ?: ""
        bitmapUserGetter.setUserPhoto(data?.getString(null, "photo"), data?.getString(null, "name"), data?.getString(null, "surname"))
        slName = Paints.GetSL(name, textWidth, "OpenSans-Bold.ttf", 18, Color.WHITE).wrap()
        // A blank or whitespace-only status gives no layout, so no status is drawn and rectStatus
        // stays empty.
        slStatus = data?.string("profileStatus")?.trim()?.takeIf { it.isNotEmpty() }?.let {
            ImageUtils.trimChars(it, 2, Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.WHITE), textWidth).wrap()
        }
        listOfActions = if (AppType.current.isClient && data != null) screen.actions.getMainActions(data) else null
        // Only the first two actions get labels, one per rect, while listOfActions keeps the whole
        // list.
        slButtons = listOfActions.orEmpty().take(2).map { Paints.GetSL(it.title, "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
        manager.header.invalidate()
    }

    fun onAttach() {
        manager.header.invalidate()
    }

    fun onDetach() {}

    override fun onDraw(canvas: Canvas, container: UINavShell, drawingConst: DynamicHeaderManagerDrawConst) {
        // kScroll 1 gives alpha 255 and 0.5 gives 127; values outside 0..1 are clamped.
        val alpha = (drawingConst.kScroll * 255).toInt().coerceIn(0, 255)
        // The expanded part ends where the tabs (and the buttons) begin.
        val top = drawingConst.bottom - drawingConst.tabsHeight - BaseUIScreenProfile.heightButtons - contentHeight
        // Cleared before the early return, so a fully faded header leaves no tappable areas.
        rectStatus.setEmpty()
        rectButton1.setEmpty()
        rectButton2.setEmpty()
        if (alpha <= 0) return
        bitmapUserGetter.bitmap?.let {
            Paints.Rect.setWH(Dimens.d16, top + Dimens.d10, imageSize, imageSize)
            ImageUtils.DrawImage(canvas, it, Paints.Rect, true, alpha)
        }
        val x = textLeft
        var y = top + Dimens.d16
        slName?.let {
            it.setAlphaSafety(alpha)
            it.draw(canvas, x, y)
            it.restoreAlpha()
            // The status starts under the name, with a d5 gap.
            y += it.height + Dimens.d5
        }
        slStatus?.let {
            it.setAlphaSafety(alpha)
            it.draw(canvas, x, y)
            it.restoreAlpha()
            rectStatus.setWH(x, y, it.width, it.height)
        }
        // Two buttons side by side under the photo.
        val buttonW = (drawingConst.width - Dimens.d16 * 3) / 2
        // Buttons sit below the text block at the bottom of the content area. For the width, three
        // d16 gaps are taken from the full width and the rest is halved: with width 360 and d16 =
        // 16, each button is (360 - 48) / 2 = 156.
        val buttonY = top + contentHeight
        slButtons.forEachIndexed { index, sl ->
            val rect = if (index == 0) rectButton1 else rectButton2
            // The second button starts one button width and one gap further right: 16 + 156 + 16 =
            // 188 in that example.
            rect.setWH(Dimens.d16 + index * (buttonW + Dimens.d16), buttonY + Dimens.d5, buttonW, Dimens.d40)
            Paints.FillPaint.color = 0x33FFFFFF
            // The background stays faint: full alpha 255 gives 51.
            Paints.FillPaint.alpha = alpha / 5
            Paints.RectF.set(rect)
            canvas.drawRoundRect(Paints.RectF, Dimens.f8, Dimens.f8, Paints.FillPaint)
            sl.setAlphaSafety(alpha)
            sl.draw(canvas, rect.centerX() - sl.width / 2, rect.top, rect.height())
            sl.restoreAlpha()
        }
    }

    companion object {
        private val imageSize = Dimens.d80
        private val textLeft = Dimens.d16 + imageSize + Dimens.d16
        /**
         * A getter, so it follows the current screen width; it never drops below d50.
         */
        private val textWidth get() = maxOf(Dimens.d50, com.garraria.AppResources.w.toInt() - textLeft - Dimens.d16)
        private val contentHeight = Dimens.d140 - BaseUIScreenProfile.heightHeaderMinPlus
    }
}
