/*
 * A showcase tile that offers to add new content to a personal market: a rounded card with a grey
 * 4:3 preview, a plus icon and a centred uppercase title. The click handler builds a folder
 * context map from the bound data. It then either opens the goods editor directly or shows a
 * selector dialog for folder, section or goods. setData changes only the title, to match which of
 * those two paths the click will take.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.dialog.DialogSelector
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.toContent
import com.session.core.ui.ImageLayout4x3
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Locale

/**
 * The title's id is set to the literal 2 rather than a generated resource id, which this
 * annotation covers.
 */
@SuppressLint("ResourceType")
class UIItemAddItemMarket(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val frameContainer = RoundFrameLayout(context)
    private val itemTitle = TextView(context).apply {
        id = 2
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
    }

    init {
        // The outer item does no clipping; the rounded inner container clips its own children
        // instead.
        setClipToOutlineSafe(false)
        clipChildren = false
        clipToPadding = false

        val previewBackground = ImageLayout4x3(context)
        previewBackground.setBackgroundColor(0xFFE8E9EB.toInt())
        addView(frameContainer, LPR.createMW().get())

        frameContainer.addView(previewBackground, LPR.create(Dimens.d140).get())

        frameContainer.addView(ImageView(context).apply {
            setImageResource(R.drawable.img_plus_placeholder)
        }, LPR.create(Dimens.d50, Dimens.d50).centerH().marginTop(Dimens.d40).get())

        // The title is four text sizes tall, leaving room for the two-line label setData may
        // produce.
        frameContainer.addView(itemTitle,
            LPR.create((itemTitle.textSize * 4).toInt()).below(
                previewBackground).get())

        click {
            // Only keys present in the data are copied, so an absent toFolder or sort is left out
            // of the map rather than stored as null.
            val folder = HashMap<String, Any>()
            data.getInteger(null, "toFolder")?.let {
                folder["toFolder"] = it
            }
            data.getInteger(null,"sort")?.let {
                folder["sort"] = it
            }
            // A missing store id becomes 0.
            val marketId = data.getInteger(0, "store")
            val noSection = data.getBoolean(false, "hasSections")
            if (noSection) {
                Helpers.get<IMarketPersonalHelper>()?.showMarketPersonalEditGoods(context, marketId,null,folder)?.also {
                    it.toContent()
                }
            }else DialogSelector(context).apply {
                setWidthStyle(DialogWidth.Small)
                setData("screen_pm_add_title".getStr(),
                listOf("dialog_pm_add_folder".getStr(),"lessons_section".getStr(),"dialog_pm_add_goods".getStr())){ index ->
                    when(index){
                        0 -> Helpers.get<IMarketPersonalHelper>()?.showMarketPersonalEditFolder(context, marketId,null,folder)?.also {
                            it.toContent()
                        }
                        1 -> Helpers.get<IMarketPersonalHelper>()?.showMarketPersonalEditCategory(context, marketId,null,folder)?.also {
                            it.toContent()
                        }
                        2 -> Helpers.get<IMarketPersonalHelper>()?.showMarketPersonalEditGoods(context, marketId,null,folder)?.also {
                            it.toContent()
                        }
                    }
                }
            }.show()
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val noSection = data.getBoolean(false, "hasSections")
        // A false hasSections gives a single-line title. A true one appends the goods label on a
        // second line, matching the direct goods path in the click handler.
        if (!noSection) itemTitle.text = "screen_pm_add_title".getStr().uppercase(Locale.getDefault())
        else itemTitle.text =  "screen_pm_add_title".getStr().uppercase(Locale.getDefault()) + "\n" + "dialog_pm_add_goods".getStr().uppercase(Locale.getDefault())
    }
}
