package com.session.profile.my

import android.graphics.Canvas
import android.graphics.Color
import com.session.core.AppType
import com.session.core.data.DataResultProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.FioHelper
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.garraria.Dimens
import com.garraria.ImageUtils
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * The expanded part of the own profile header: the photo, the name and, in business apps, the
 * name of the user's company role (found in the company's roles). It moves up and fades out as
 * the header collapses.
 */
class DrawerProfileMy(manager: DynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    /** The right edge of the photo. */
    val imageRight = Dimens.d16 + imageSize

    private val photo = BitmapPaintGetter(manager.header).setAnimation()
    private var slName: StaticLayoutWrapper? = null
    private var slRole: StaticLayoutWrapper? = null
    private var profile: DataResultProfile? = null

    fun onAttach(profile: DataResultProfile?) {
        this.profile = profile
        photo.setUserPhoto(profile?.photo, profile?.name, profile?.surname)
        slName = Paints.GetSL(FioHelper.getFio(profile?.name, profile?.surname), textWidth, "OpenSans-Bold.ttf", 18, Color.WHITE).wrap()
        setRole()
        if (!AppType.current.isClient() && profile?.business_company_role != null) {
            getApi().companyApi.roles.SendWithCallback({ _: Request.RequestResponse<DataResultDynamic> -> setRole() }, *Request.EmptyArgs)
        }
        manager.header.invalidate()
    }

    fun onDetach() {}

    private fun setRole() {
        val roles: DataResultDynamic? = getApi().companyApi.roles.getCacheData()
        val finder = DrawerProfileMyRoleFinder(profile?.business_company_role ?: run { slRole = null; return })
        var role: String? = null
        roles?.itterate("items") { item, manager ->
            if (finder.isFind(item, manager)) {
                role = item.getString(null, "name")
                manager.setBreak()
            }
            false
        }
        slRole = role?.let { Paints.GetSL(it, textWidth, "OpenSans-Regular.ttf", 14, Color.WHITE).wrap() }
        manager.header.invalidate()
    }

    override fun onDraw(canvas: Canvas, container: UINavShell, drawingConst: DynamicHeaderManagerDrawConst) {
        val alpha = (drawingConst.kScroll * 255).toInt().coerceIn(0, 255)
        if (alpha <= 0) return
        val top = drawingConst.bottom - drawingConst.tabsHeight - contentHeight
        photo.bitmap?.let {
            Paints.Rect.setWH(Dimens.d16, top + Dimens.d10, imageSize, imageSize)
            ImageUtils.DrawImage(canvas, it, Paints.Rect, true, alpha)
        }
        var y = top + Dimens.d16
        listOfNotNull(slName, slRole).forEach {
            it.setAlphaSafety(alpha)
            it.draw(canvas, textLeft, y)
            it.restoreAlpha()
            y += it.height + Dimens.d5
        }
    }

    companion object {
        private val imageSize = Dimens.d80
        private val textLeft = Dimens.d16 + imageSize + Dimens.d16
        private val textWidth get() = maxOf(Dimens.d50, com.garraria.AppResources.w.toInt() - textLeft - Dimens.d16)
        private val contentHeight = UIScreenProfileMy.heightHeaderMaxPlus - UIScreenProfileMy.heightHeaderMinPlus
    }
}
