/*
 * Renders one full-height swipe page for a gift. A video player fills the page, and a gradient
 * layer darkens its top and bottom edges. A back icon, the store header, the gift name and a pull
 * control are layered above it. setData binds the video, the background colour, the store, the
 * name and the pull data from the shared response at the item's index. onMeasure makes the page as
 * tall as its grandparent view, and pulling the control opens the gift's in-app URL.
 */
package com.session.gifts.ui.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.displayHeight
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.exoPlayer
import com.session.core.ui.UIShell
import com.session.core.ui.shell.UIShellIconBack
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setIgnoreNavigation
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.color
import com.garraria.updater.string

internal class UIItemKicksSwipe(context: Context) : BaseViewItem<DataItemKicksSwipe>(context){
    private val playerView = exoPlayer.createVideoPlayer(context)
    private val paintGradient = Paint().apply {
        isAntiAlias = true
        // The gradient spans the display height: it fades from 0xcc black to transparent over
        // Dimens.f200, stays clear, then darkens again over the last f200. With a height of 2000
        // and f200 of 200, the stops are 0, 0.1, 0.9 and 1.
        shader = LinearGradient(0f, 0f, 0f, displayHeight.toFloat(),
            intArrayOf(0xcc000000.toInt(), Color.TRANSPARENT, Color.TRANSPARENT, 0xcc000000.toInt()),
            floatArrayOf(0f, Dimens.f200/displayHeight, 1f - Dimens.f200/displayHeight, 1f), Shader.TileMode.CLAMP)
    }

    private val uiBack = UIShellIconBack(context).apply {
        click{
            // The back icon goes back through the nearest nav shell, calling requestBack(false).
            val screen = searchNavShell(this@apply)
            screen?.requestBack(false)
        }
    }

    private val uiStore = UIViewKickSwipeStore(context)

    private val textGiftName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
    }

    private val uiPull = GiftSwipeView(context){
        // Marks the enclosing screen to ignore navigation, then opens the gift URL, adding the
        // query only when a delivery cost id exists. For example, kickId 42 with cost 7 gives
        // "/kick/42/get?delivery_cost_id=7", and with no cost it gives "/kick/42/get".
        ViewHelper.SearchParent(BaseScreen::class.java, this)?.let { setIgnoreNavigation(it) }
        val kickId = data.kickId
        val deliveryCostId = data.deliveryCostId
        "/kick/$kickId/get${if (deliveryCostId != null) "?delivery_cost_id=$deliveryCostId" else ""}".runUrlAndCheckAuth()
    }

    init {
        addView(playerView, LPR.create().get())
        // Children are drawn in the order they are added, so this full-canvas gradient covers the
        // video while the controls added later stay above it.
        addView(object : View(context){
            override fun onDraw(canvas: Canvas) {
                canvas.drawPaint(paintGradient)
            }
        }, LPR.create().get())

        // This margin centres the back icon within the store band. For example, a heightStoreConst
        // of 100 and a panelHeight of 60 place it 20 below topPadding.
        addView(uiBack, LPR.createWrap().marginTop(Display.topPadding + (UIScreenKickSwipe.heightStoreConst-UIShell.panelHeight)/2).get())

        addView(uiStore, LPR.create(LPR.WRAP, UIScreenKickSwipe.heightStoreConst)
            .margins(UIShellIconBack.widthConst, Display.topPadding).get())

        addView(textGiftName, LPR.create(LPR.MATCH, Dimens.d120).bottom().margins(Dimens.d30, 0, Dimens.d90, Display.bottomPadding).get())

        addView(uiPull, LPR.createWrap().margins(0, 0, Dimens.d8, Dimens.d8.plus(Display.bottomPadding)).bottom().right().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming height spec is replaced by one built from the grandparent's measured
        // height, or 0 when there is no grandparent view.
        super.onMeasure(widthMeasureSpec, getMeasureSpec((parent?.parent as? View)?.measuredHeight ?: 0))
    }

    override fun setData(data: DataItemKicksSwipe) {
        playerView.setDataVideo(data.createVideoPlayerData())
        // Uses an opaque grey background when the gift has no image_color.
        setBackgroundColor(data.data.color("store", "gifts", data.index, "image_color") ?: 0xff4c4c4c.toInt())

        uiStore.setData(data)

        textGiftName.text = data.data.string("store", "gifts", data.index, "name") ?: ""

        uiPull.setKickData(data.data, data.index)
    }
}
