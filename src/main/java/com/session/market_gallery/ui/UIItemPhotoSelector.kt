/*
 * Shows one gallery photo as a grid card with an optional selection checkbox in its top-right
 * corner. The views are built once in init, and setData and changeData bind an item into them.
 * Taps are reported to the hosting screen as named actions: tapping the card sends the item's id
 * and the item, and tapping the checkbox area sends just the item. The item's isChecked value
 * decides the mode: null hides the checkbox, while true or false shows it in that state.
 */
package com.session.market_gallery.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.invisible
import com.session.core.extensions.performAction
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.ui.ImageLayout4x3
import com.session.core.ui.UICheckBox
import com.session.core.utils.ResourceHelper
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIItemPhotoSelector(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val itemImage = ImageLayout4x3(context).apply {
        setBackgroundColor(0xFFCCCCCC.toInt())
        id = 1
    }

    private val itemTitle = TextView(context).apply {
        id = 2
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }

    private val itemCheck = UICheckBox(context).apply {
        id = 4
        strokeWidth = Dimens.f2
        uncheckedStrokeC = Color.WHITE
        uncheckedFillC = adjustAlpha(Color.WHITE, 0.5f)
        uncheckedLineC = Color.WHITE
        checkedStrokeC = AppConst.ColorButton
        checkedFillC = AppConst.ColorButton
        // These are LinearLayout params because the checkbox sits inside the LinearLayout wrapper
        // built in init. The margins widen the tap area around the 34-unit box.
        layoutParams = LPL.create(Dimens.d34, Dimens.d34).margins(Dimens.d11, Dimens.d11, Dimens.d11, Dimens.d11).get()
    }

    /**
     * Scales only the alpha channel and keeps the colour channels. For example, white at factor
     * 0.5 gives round(255 × 0.5) = 128 alpha, which is 0x80FFFFFF.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    init {

        elevationSafe(Dimens.f5)
        setClipToOutlineSafe(true)
        setBackgroundColor(Color.WHITE)

        addView(itemImage, LPR.create(Dimens.d140).get())

        val lpTitle = if (Build.VERSION.SDK_INT > 19) {
            LPR.create((itemTitle.textSize * 4).toInt())
                .below(itemImage.id).get()
        } else {
            LPR.create().below(itemImage.id).bottom().centerH()
                .margins(Dimens.d8, Dimens.d16, Dimens.d8, Dimens.d16).get()
        }
        addView(itemTitle, lpTitle)

        // The wrapper, not the checkbox, takes the click. It is sized to wrap its content, aligned
        // right and added after the image, so it sits on top of the photo.
        val itemCheckBox = LinearLayout(context)
        itemCheckBox.addView(itemCheck)
        itemCheckBox.click {
            performAction("UIScreenMarketGalleryActionPhotoItemCheckClicked", data)
        }
        addView(itemCheckBox, LPR.createWrap().right().get())

        click {
            // Reads the item bound at tap time, so a recycled tile reports its current item. The
            // id is converted with toInt before it is sent.
            val data = data
            performAction("UIScreenMarketGalleryActionPhotoItemClicked", data.id.toInt(), data)
        }
    }

    private fun setDataInternal(data: DataItemDynamic, animate: Boolean) {
        // When a photo url is present it is loaded, with its host swapped on the test domain. When
        // it is absent, a bundled no-image placeholder is loaded instead.
        data.getString(null, "photo")?.let {
            // On the test domain, photo links still point at the release host
            val url = if (Core.TestDomain.get()) it.replace(
                "http://api.market.example",
                CoreConst.releaseDomain
            )
            else it
            ImageLoader.Load(itemImage, url)
        } ?: ImageLoader.Load(itemImage, ResourceHelper.getUrl("ic_showcase_noimg_400300_5"))
        // A missing name shows as an empty caption.
        itemTitle.text = data.getString("", "name")
        // invisible hides the checkbox but keeps its space. setChecked is called only when the
        // state differs, so rebinding the same value does not replay the animation.
        data.isChecked.let {
            if (it == null) itemCheck.invisible()
            else {
                itemCheck.visible()
                if (itemCheck.isChecked != it) itemCheck.setChecked(it, animate)
            }
        }
    }

    /**
     * Updates the item silently first, then rebinds with animation, so a changed check state
     * animates. setData binds without animation.
     */
    override fun changeData(data: DataItemDynamic) {
        setDataSilent(data)
        setDataInternal(data, true)
    }

    override fun setData(data: DataItemDynamic) {
        setDataInternal(data, false)
    }
}
