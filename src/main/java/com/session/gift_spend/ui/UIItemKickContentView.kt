/*
 * Shows one entry of a shared, mutable item list as a white row, picking the entry whose id equals
 * itemId, with its image, name, price, a minus/plus quantity stepper and a delete button. setData,
 * run at the end of init, finds that entry, keeps it in data and fills the views. Both buttons and
 * incrementCount go through setCount, which writes "quantity" back into the entry and calls
 * removeItem when it reaches zero. removeItem changes the caller's list directly and detaches this
 * row, so the list and what is shown stay in step. The price currency comes from storeData when
 * one is given, otherwise from the entry itself.
 */
package com.session.gift_spend.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.removeFromParent
import com.session.core.ui.FitImageLayout
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ImageUrls
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double
import com.garraria.updater.int_
import com.garraria.updater.string

@SuppressLint("ViewConstructor")
internal class UIItemKickContentView(context: Context, private val itemsInKick: MutableList<DataResultDynamic.DataItemDynamic>, val itemId: Int, private val storeData: DataResultDynamic?):RelativeLayout(context) {

    private var count= 0
    /**
     * The entry matched in setData, or null when none matched; while null, quantity changes update
     * only the label.
     */
    private var data: DataResultDynamic.DataItemDynamic? = null

    private var imageLayout = FitImageLayout(context)
    private var textName = TextView(context)
    private var textPrice = TextView(context)
    private var linearLayout = LinearLayout(context)
    /**
     * Each tap lowers the quantity by one, so tapping at 1 reaches 0 and removes the row.
     */
    private val minusView = TextView(context).also {
        val p = Dimens.d10
        PaintsSessia.SetBlack(it, 28)
        it.setPadding(p, p, p, p)
        click(it){
            setCount(count-1)
        }
        it.text = "-"
    }
    private val plusView = TextView(context).also {
        val p = Dimens.d10

        PaintsSessia.SetBlack( it, 24)
        it.setPadding(p, p, p, p)
        click(it){
            setCount(count+1)
        }
        it.text = "+"
    }
    private var textCount = TextView(context).also {
        PaintsSessia.SetBlack( it, 18)
    }
    /**
     * Removes the entry at once, whatever its quantity.
     */
    private var imageDelete = BitmapPaintGetterView(context).also {
        it.setPadding(Dimens.d14, Dimens.d14, Dimens.d14, Dimens.d10)

        it.getter.setResource("trash_can_svg", 1f, 0xFF000000.toInt())
        click(it){
            removeItem()
        }
    }

    init {
        imageLayout.also {
            it.is_clear_on_detach= false
            it.setOpaque(false)
            // Name and price sit at a left margin of d145 so they clear this 110-wide image that
            // starts at d16.
            addView(it, LPR.create(Dimens.d110, Dimens.d80).margins(Dimens.d16, Dimens.d14).get())
        }
        textName.also {
            it.setPadding(0, 0, Dimens.d10, 0)
            addView(it, LPR.createWrap().margins(Dimens.d145, Dimens.d12).get())
            PaintsSessia.SetBlack(it, 15)
        }
        textPrice.also {
            addView(it, LPR.createWrap().margins(Dimens.d145, Dimens.d5).below(textName).get())
            PaintsSessia.SetText(it, 16, 0xFF9957EC.toInt())
        }
        linearLayout.also {
            it.orientation = LinearLayout.HORIZONTAL
            addView(it, LPR.createWrap().margins(Dimens.d140).below(textPrice).get())
        }
        linearLayout.addView(minusView, LPL.createWrap().gravity(Gravity.CENTER_VERTICAL).get())
        linearLayout.addView(textCount, LPL.createWrap().marginLeft(Dimens.d10).gravity(Gravity.CENTER_VERTICAL).get())

        linearLayout.addView(plusView, LPL.createWrap().marginLeft(Dimens.d10).gravity(Gravity.CENTER_VERTICAL).get())



        // The negative top margin pulls the delete button up beside the stepper row, pinned to the
        // right edge.
        addView(imageDelete, LPR.create(Dimens.d50, Dimens.d50).below(textPrice).right().marginTop(-Dimens.d7).marginRight(Dimens.d5).get())
        minimumHeight = Dimens.d108
        setBackgroundColor(0xFFFFFFFF.toInt())
        // Runs last so every child view exists before it is filled.
        setData()
    }

    // Drops this item from the kick list and detaches the view
    private fun removeItem() {
        // Uses the same match as setData: the first entry with a non-null id equal to itemId. With
        // duplicate ids, only that first one is removed; when nothing matches, the result is -1
        // and nothing happens.
        val i = itemsInKick.firstOrNull { it.id != null && it.id == itemId }?.let { f-> itemsInKick.indexOf(f)} ?: -1
        if(i != -1){
            itemsInKick.removeAt(i)
            removeFromParent(this)
        }
    }

    // Stores the new quantity in the item; reaching zero removes the item
    private fun setCount(value:Int){
        // Setting the current value again is a no-op, so a repeated 0 cannot trigger a second
        // removal.
        if (count != value) {
            count = value
            textCount.text = count.toString()
            data?.setInteger(value, "quantity")
            if(value == 0){
                removeItem()
            }
        }
    }
    /**
     * Lets outside code add one unit through the same path as the plus button, so the entry's
     * quantity stays in step.
     */
    internal fun incrementCount(){
        setCount(count+1)
    }
    internal fun setData(){
        val iterator = itemsInKick.iterator()
        var item: DataResultDynamic.DataItemDynamic? = null
        while (iterator.hasNext()){
            val value = iterator.next()
            if (value.id != null && value.id == itemId) {
                item = value
                break
            }
        }
        this.data = item
        // When nothing matches, the views stay empty and data stays null.
        item ?: return
        // A missing quantity counts as 1. For example, a new entry shows "1", and setCount writes
        // 1 back into it.
        val icount = item.int_("quantity")?:1
        setCount(icount)
        val name = item.string("name")?:""
        textName.text = name
        // Prefers the "image" string. Otherwise it takes the path of the first element in "images"
        // that has one; with neither, a placeholder is built from the name.
        val image = item.string("image") ?: item.searchItem("images") { item, index ->
            item.getString(null, "path") != null
        }?.getString(null, "path")
        if(image != null){
            ImageLoader.Load(imageLayout, ImageUrls.createImageUrl(image, ImageQualitySettings.THREE_TILES_4x3_PRESET))
        }else{
            BitmapHelper.loadPlaceholder(imageLayout, name)
        }
        // A non-null storeData supplies the currency even when the entry has its own.
        val currency = (storeData ?: item).string("currency")
        // A missing price is shown as 0.0.
        val price: Number = item.double("price")?:0.0
        val cs = CharsStyler.create()
        cs.appendPriceText(price, currency, 18, 0xFF000000.toInt())
        textPrice.text = cs.get()
    }
}
