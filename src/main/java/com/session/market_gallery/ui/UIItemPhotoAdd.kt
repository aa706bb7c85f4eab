/*
 * Draws the grid tile that adds a photo: a grey 4:3 area with a plus icon over it and a caption
 * below, inside a white elevated card. The whole tree is built once in init. setData is empty, so
 * the tile looks the same for any item. A tap reads storeId from the bound item at that moment and
 * opens the add route registered by ModuleLoader.
 */
package com.session.market_gallery.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.session.core.R
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.ImageLayout4x3
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
internal class UIItemPhotoAdd(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    init {
        val itemImage = ImageLayout4x3(context).apply {
            // Ids 1 and 2 exist so the title can be placed below the image by id in the relative
            // layout.
            id = 1
            setBackgroundColor(0xFFE8E9EB.toInt())
        }

        val itemTitle = TextView(context).apply {
            id = 2
            gravity = Gravity.CENTER
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
            text = getStr("screen_pm_add_title").toUpperCase()
        }

        elevationSafe(Dimens.f5)
        setClipToOutlineSafe(true)
        setBackgroundColor(Color.WHITE)

        addView(itemImage, LPR.create(Dimens.d140).get())

        val itemCross = ImageView(context).apply {
            setImageResource(R.drawable.img_plus_placeholder)
        }

        // The plus icon is added after the image, so it draws over it. It is centered horizontally
        // and pushed down from the top edge.
        addView(itemCross, LPR.create(Dimens.d50, Dimens.d50).centerH().marginTop(Dimens.d40).get())

        // Above API 19 the title gets a fixed height of four times its text size, below the image;
        // for example, a 42 px text size gives 168 px. On older versions it wraps its text, is
        // pinned to the bottom, is centered and gets margins.
        val lpTitle = if (Build.VERSION.SDK_INT > 19) {
            LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage.id).get()
        } else {
            LPR.create().below(itemImage.id).bottom().centerH()
                .margins(Dimens.d8, Dimens.d16, Dimens.d8, Dimens.d16).get()
        }
        addView(itemTitle, lpTitle)

        click {
            // If the item has no storeId, the tap does nothing.
            data.getInteger(null, "storeId")?.let { Urls.runAnyUrl(context, "/shop/gallery/$it/photo/add") }
        }
    }

    /**
     * Nothing is bound, because every part of the tile is fixed when it is constructed.
     */
    override fun setData(data: DataItemDynamic) {
    }
}
