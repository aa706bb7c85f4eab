/*
 * A fixed-height list row for a market category, showing its name over a background colour taken
 * from the data. In edit mode, two 50x54 buttons appear at the right edge. One opens the
 * category's edit URL, and the other sends the open-folder action with the row's data. The text's
 * right margin grows so it does not run under them.
 */
package com.session.market.ui.store.main.showcase

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.core.R
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.performAction
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.RippleContainer
import com.session.market.MarketHelper
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.ResourceBitmapCache
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.TextLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemCategoryMarket(context: Context): BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val text = TextLayout(context)

    private val editFrame = RippleContainer(context).apply {
        addView(ImageLayout(context).apply {
            is_clear_on_detach = false
            setOpaque(false)
            Set(ResourceBitmapCache.get(R.drawable.edit_profile), false)
        }, LPR.create(Dimens.d20, Dimens.d20).center().get())

        click{
            val item = data
            // No URL is opened unless marketId is present. For marketId 7 and item id 12, the path
            // is "/marketpersonal/7/category/12".
            item.getInteger(null, "marketId")?.let { marketId->
                Urls.runAnyUrl(context, "/marketpersonal/$marketId/category/${item.id}")
            }
        }
    }

    private val editListFrame = RippleContainer(context).apply {
        addView(ResourceImageLayout(context).apply {
            setSvgColor(0xFF999999.toInt())
            setResource("drag_indicator_svg", false)
        }, LPR.create(Dimens.d30, Dimens.d30).center().get())

        click{
            performAction(this@UIItemCategoryMarket, MarketHelper.actionOpenItemFolder, data)
        }
    }

    init {
        addView(text)

        // Both buttons are anchored right. The drag button's 55 margin equals this button's 5
        // margin plus its 50 width, so the two sit side by side.
        addView(editFrame, LPR.create(Dimens.d50,Dimens.d54)
            .marginRight(Dimens.d5).right().get())

        addView(editListFrame, LPR.create(Dimens.d50,Dimens.d54)
            .marginRight(Dimens.d55).right().get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {

        // bg_color is stored without '#', so "FFAA00" parses as "#FFAA00". An unparseable value or
        // a missing key both fall back to 0xFFF5FAFF.
        data.getString(null, "bg_color")?.let {
            setBackgroundColor((try { Color.parseColor("#$it") }catch (e: Throwable) { null }) ?: 0xFFF5FAFF.toInt())
        } ?: setBackgroundColor(0xFFF5FAFF.toInt())

        text.set(data.getString("", "name"),
            Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK))

        if(!data.getBoolean(false, "isEditMode")){
            editFrame.visibility = View.GONE
            editListFrame.visibility = View.GONE
            text.getLPR().centerV().margins(Dimens.d16, 0, Dimens.d16).commit()
        }else{
            editFrame.visibility = View.VISIBLE
            editListFrame.visibility = View.VISIBLE
            // A right margin of 105 (55 + 50) keeps the text clear of both buttons; outside edit
            // mode 16 is enough.
            text.getLPR().centerV().margins(Dimens.d16, 0, Dimens.d105).commit()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly d54 whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Dimens.d54, MeasureSpec.EXACTLY))
    }
}
