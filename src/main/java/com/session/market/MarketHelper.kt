package com.session.market

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.createPriceText
import com.session.core.toContent
import com.session.market.ui.store.main.UIScreenStoreV3
import com.garraria.CharsStyler
import com.garraria.updater.DataResultDynamic

/**
 * Store helpers shared by the store screens and the lists of stores.
 */
object MarketHelper {
    /**
     * Action of a showcase tile that opens its folder or category.
     */
    const val actionOpenItemFolder = "MarketHelper_actionOpenItemFolder"

    /**
     * The price of a showcase entry: what the user pays ([cost], else [price]), the higher retail
     * price struck through, and the points ([cv]) with their code. [inline] keeps the parts on one
     * line; otherwise each goes on its own line.
     */
    @JvmStatic
    fun getShowcasePriceText(
        cost: Double?,
        price: Double?,
        retailPrice: Double?,
        cv: Double?,
        currency: String?,
        showCode: String?,
        size: Int,
        sizeRetail: Int,
        sizeCv: Int,
        inline: Boolean = false
    ): CharSequence {
        val text = CharsStyler.create()
        val separator = if (inline) " " else "\n"
        val pay = cost ?: price ?: retailPrice
        if (pay != null) text.append(createPriceText(pay, currency, size, Color.BLACK))
        if (retailPrice != null && pay != null && retailPrice > pay) {
            text.append(separator)
            text.appendStrike(createPriceText(retailPrice, currency, sizeRetail, 0xFF999999.toInt()))
        }
        if (cv != null && cv > 0) {
            if (text.length > 0) text.append(separator)
            text.append(createPriceText(cv, showCode, sizeCv, 0xFF613BFE.toInt()))
        }
        return text.get()
    }

    /**
     * The goods' image to show in lists: the first of format 1 or 2, else the first one.
     */
    @JvmStatic
    fun getPhotoObjFromGoodsF12(goods: DataResultDynamic): DataResultDynamic.DataItemDynamic? {
        val images = goods.getItemsArray("{index}", null, false, "images", "{index}")
        return images.firstOrNull { it.getInteger(0, "format") in 1..2 } ?: images.firstOrNull()
    }

    /**
     * Keeps in the store's new data what the earlier data had and the new answer lacks.
     */
    @JvmStatic
    fun fixStoreByIdData(oldData: DataResultDynamic?, newData: DataResultDynamic) {
        val old = oldData?.bodyJson ?: return
        val json = newData.bodyJson
        for (key in old.keys()) {
            if (!json.has(key)) json.put(key, old.opt(key))
        }
    }

    /**
     * Opens the store on the page at [page]; the store is [data]'s when given, else [storeId].
     */
    @JvmStatic
    @JvmOverloads
    fun toMarket(context: Context, storeId: Int, page: Int, data: DataResultDynamic? = null) {
        val id = data?.getInteger(null, "id") ?: storeId
        UIScreenStoreV3(context, id, page).toContent()
    }
}
