/*
 * Lists the user's personal stores by running BaseUIScreenMarkets with the personal store counts
 * request and no arguments. When the cached profile's business_company_role is 1, an extra
 * add-store tile is appended to the list. Selection checks the item's subtype: the tile opens the
 * store creation URL, and any other item goes to MarketHelper.toMarket.
 */
package com.session.marketpersonal.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.market.MarketHelper
import com.session.market.ui.stores.BaseUIScreenMarkets
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

@Keep
class UIScreenMarketPersonalStores(context: Context) :
    BaseUIScreenMarkets(context, api.personalStoreApi.getPersonalStoreCounts, Request.EmptyArgs) {

    companion object {
        const val SubtypeItemAddPersonalStore = "UIScreenMarketPersonalStoresSubtypeItemAddPersonalStore"
        init {
            ListVisualizer.Register(SubtypeItemAddPersonalStore){ context ->
                UIItemAddPersonalMarket(context)
            }
        }
    }

    /**
     * The tile is added after the base list is built, so it always comes last. Its id of -1 and
     * its subtype set it apart from real stores. A null profile cache adds no tile.
     */
    override fun createList(args: Array<Any>): ArrayList<Any> {
        return super.createList(args).also {
            if (RequestProfile.cacheData?.business_company_role == 1){
                it.add(DataResultDynamic.DataItemDynamic().apply {
                    setInteger(-1,"id")
                    subtype = SubtypeItemAddPersonalStore
                    setItemOffset(AppConst.GridPadding1)
                })
            }
        }
    }

    /**
     * The help overlay is looked up by the "marketplace" key from app data.
     */
    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay?
        get() = "marketplace".overlayByAppData()

    override fun getTitle(): CharSequence {
        return getStr("stores")
    }

    /**
     * Routing checks the subtype, not the id. Any item without the add-store subtype, whatever its
     * id, is opened as a market at its list position.
     */
    override fun onSelect(position: Int, data: DataResultDynamic.DataItemDynamic) {
        if (data.subtype == SubtypeItemAddPersonalStore){
            Urls.runAnyUrl(context, "/marketpersonal/create")
        } else {
            MarketHelper.toMarket(context,position,0,data)
        }
    }

    override fun getInAppUrl(): String {
        return "/marketpersonal/stores"
    }
}
