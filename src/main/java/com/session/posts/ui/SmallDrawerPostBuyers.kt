/*
 * Shows a row of buyer avatars for one order, with a text label beside it, and opens that order's
 * buyers page when the row is tapped. setData clears the cached label layout, stores the order id
 * and asks the market API for the order's customers. A cached result fills the row at once.
 * Otherwise the row collapses to zero height until the callback fills it, and only if the id still
 * matches. updateBuyersRow sets the avatars and counter text, and invalidateSize lets
 * calculateHeight report the new height.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.api.SimpleRequestDynamic
import com.session.core.runUrl
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.session.core_ui.ui.AvatarStackView
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.ImageUtils as TextLayouts
import com.garraria.updater.DataResultDynamic

class SmallDrawerPostBuyers(parent: UIItemSmall) : DataItemSmallDrawer(parent) {

    private val marginLeft: Float = Dimens.f16
    private val marginTop: Float = Dimens.f12
    private val marginBottom: Int = Dimens.d2

    private val marginMiddle = marginTop
    private val panelMultipleAvatarsHeight = Dimens.d35
    private val panelMultipleAvatars = AvatarStackView(parent.context)

    private var counterStr = ""
    private var slText: StaticLayout? = null

    /**
     * Zero height hides the row while it is loading or when there are no buyers; otherwise the
     * height is top margin plus panel height plus bottom margin.
     */
    override fun calculateHeight(width: Int): Int {
        return if (panelMultipleAvatars.panelHeight > 0)
            marginTop.toInt() + panelMultipleAvatars.panelHeight + marginBottom
        else 0
    }

    private var orderId: Int? = null

    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        if (panelMultipleAvatars.panelHeight > 0) {
            canvas.save()
            canvas.translate(marginLeft,  marginTop)
            panelMultipleAvatars.draw(canvas)
            // The label width is what is left after the avatars, both side margins and the middle
            // gap; the layout is built once and reused until setData clears it.
            val slText = slText ?: TextLayouts.createWorkingLayout(
                counterStr + getStr("shop_card_n_made_order").capitalize(),
                Layout.Alignment.ALIGN_NORMAL,
                Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
                measuredWidth - panelMultipleAvatars.panelWidth - marginLeft.toInt()*2 - marginMiddle.toInt())
                    .also { this.slText = it }

            // Shifts right past the avatars and gap, then down by half the spare height, so the
            // label sits centred against the avatar row.
            canvas.translate(panelMultipleAvatars.panelWidth + marginMiddle,
                (panelMultipleAvatarsHeight - slText.height)/2f)
            slText.draw(canvas)


            canvas.restore()
        }
    }

    override fun onClick(x: Float, y: Float): Boolean {
        // Only the row's vertical band is tested, so a tap at any x within it opens the page, and
        // only once an order id is set.
        if (marginTop <= y && y <= marginTop + panelMultipleAvatarsHeight) {
            orderId?.let {
                "/buyers/order/$it".runUrl()
                return true
            }
        }
        return false
    }

    private fun setBuyersRow(id: Int) {
        val simpleDynamic = getApi().marketApi.getCustomersByOrder
        val args = getApi().marketApi.ArgsGetCustomersByOrder(id)


        if (simpleDynamic.hasCache(*args)) {
            updateBuyersRow(simpleDynamic, args, this)
        } else {
            // Load the buyers and fill the row once the response arrives
            simpleDynamic.SendWithCallback({ if (orderId == id) updateBuyersRow(simpleDynamic, args, this) }, *args)
            // The id check in the callback drops responses for an order this drawer no longer
            // shows.
            panelMultipleAvatars.panelHeight = 0
            invalidateSize()
        }
    }

    fun setData(id: Int) {
        slText = null
        orderId = id
        setBuyersRow(id)
    }


    companion object {
        private fun updateBuyersRow(simpleDynamic: SimpleRequestDynamic, args: Array<Any?>,
                                    d: SmallDrawerPostBuyers) {

            val ds =  simpleDynamic.getList(*args)
            val ls = ds.filterIsInstance<DataResultDynamic>()
            if (ls.isEmpty()) {
                d.panelMultipleAvatars.panelHeight = 0
            } else {
                // With count 10, three listed buyers and a stack limit of 5, minus is 3 and the
                // prefix is "+ 7  ". A missing count or no remainder gives no prefix.
                val count = simpleDynamic.getCacheData(*args)?.getInteger(null, "count")?.toInt()
                val counterStr = count?.let {
                    val minus = ls.size.coerceAtMost(d.panelMultipleAvatars.maxCircleCount)
                    val leftUsers = it - minus
                    if (leftUsers > 0)
                        "+ $leftUsers  "
                    else ""
                } ?: ""
                d.counterStr = counterStr
                d.panelMultipleAvatars.panelHeight = d.panelMultipleAvatarsHeight
                d.panelMultipleAvatars.setData(
                    people = ls,
                    layout = d.parent)
            }

            // Runs in both branches, so the parent remeasures even when the row collapses to zero.
            d.invalidateSize()
        }
    }
}
