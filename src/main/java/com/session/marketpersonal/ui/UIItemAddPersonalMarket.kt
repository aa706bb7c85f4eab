/*
 * A fixed grid tile for adding a store: an image sits above an uppercased caption, on a white
 * rounded background clipped to its outline. The tile ignores the data it is bound to, so
 * everything it shows is set up once in the constructor. After the children are drawn,
 * dispatchDraw draws the grid rounding over them.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Locale

@SuppressLint("ResourceType")
class UIItemAddPersonalMarket(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    @SuppressLint("SetTextI18n")
    private val itemTitle = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
        // The caption is uppercased with the locale current at construction, so it does not follow
        // a later locale change.
        text = getStr("add_store").uppercase(Locale.getDefault())
        maxLines = 3
    }

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))

        val imageView = BitmapPaintGetterView(context).apply {
            setFixedProportion(1.3333334f)
            setBackgroundColor(-1512981)

            // Center the image horizontally within half of the screen width
            val imageSize = Dimens.d70
            // For example, with a display width of 1080 and an imageSize of 180, the padding is
            // (540 − 180) / 2 = 180 on each side.
            val imagePadding = (getDisplayWidth() / 2 - imageSize) / 2
            setPadding(imagePadding, 0, imagePadding, 0)
            setCrop(false)

            getter.setResource("img_add_store_svg", imageSize, -10404866)
        }
        addView(imageView, LPR.createMW().get())

        // The caption is anchored below the image view, so the image must be added first.
        addView(itemTitle, LPR.create().below(imageView).margins(Dimens.d6, Dimens.d10, Dimens.d8, Dimens.d10).get())
    }


    /**
     * Nothing is bound here, so recycled tiles keep the content they were built with.
     */
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
    }

    /**
     * The rounding is drawn after super.dispatchDraw so that it lands on top of the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }
}
