/*
 * A rounded card for a market folder: a 4:3 preview image over an uppercase name, with an optional
 * edit icon in the top-right corner. setData picks between a network image and a name-based
 * placeholder. It records in isFitImage whether the preview should be fitted, and the overridden
 * Set applies that when the bitmap arrives. Tapping the card sends the open-folder action; tapping
 * the edit icon opens the folder's edit URL. onMeasure sizes the height from the width.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.Urls
import com.session.core.AppConstKt.drawGridRound
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.AppConstKt.roundGridConst
import com.session.core.ui.ImageLayout4x3
import com.session.core.utils.BitmapHelper
import com.session.market.MarketHelper
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Locale

@SuppressLint("ResourceType")
class UIItemFolderMarket(context: Context): BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private var isFitImage = false

    private val itemImage = object : ImageLayout4x3(context){
        // Crops the bitmap unless the item asks for a fitted preview
        override fun Set(bitmap: Bitmap, fit: Boolean) {
            // The caller's fit argument is ignored. isFitImage must therefore be set before a
            // bitmap is delivered, which setData does before starting each load.
            super.Set(bitmap, !isFitImage)
        }
    }

    val itemTitle = TextView(context).apply {
        id = 2
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
    }

    private val imageEdit: ImageView = ImageView(context).apply {
        gone()
        setImageResource(R.drawable.img_edit_mode_goods)
        click{
            val item = data
            // The URL opens only when marketId exists, with item.id as the folder id.
            item.getInteger(null, "marketId")?.let { marketId->
                Urls.runAnyUrl(context, "/marketpersonal/$marketId/folder/${item.id}")
            }
        }
    }

    init {
        setClipToOutlineSafe(true)
        setWillNotDraw(false)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, roundGridConst))

        addView(itemImage, LPR.create(Dimens.d140).get())

        addView(itemTitle, LPR.create((itemTitle.textSize * 4).toInt())
            .below(itemImage).get())

        click{
            performAction(this@UIItemFolderMarket, MarketHelper.actionOpenItemFolder, data)
        }

        // Added last, the edit icon is drawn over the image, 8 in from the top and right.
        addView(imageEdit, LPR.create(Dimens.d30, Dimens.d30).right().margins(0, Dimens.d8, Dimens.d8, 0).get())
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawGridRound(canvas, this)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {

        with(imageEdit){
            if(data.getBoolean(false, "isEditMode")) visible() else gone()
        }

        // With an image, fitPreview decides fitting. Without one, the name placeholder is loaded
        // with isFitImage true, so Set receives false.
        data.getString(null, "image")?.let {
            isFitImage = data.getBoolean(false, "fitPreview")
            ImageLoader.Load(itemImage, createImageUrl(it))
        } ?: let {
            isFitImage = true
            BitmapHelper.loadPlaceholder(itemImage, data.getString("", "name"))
        }

        itemTitle.text = data.getString("", "name").uppercase(Locale.getDefault())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is three quarters of the width plus four text sizes; a width of 400 with
        // textSize 30 gives 300 + 120 = 420.
        super.onMeasure(widthMeasureSpec, (getMeasureSize(widthMeasureSpec) * 3 / 4 + (itemTitle.textSize * 4).toInt()).getMeasureSpec())
    }
}
