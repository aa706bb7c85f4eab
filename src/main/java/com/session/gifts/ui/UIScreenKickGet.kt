/*
 * Shows one gift as a scrolling list built from the cached GetGifts response, which is looked up
 * by the gift id and the delivery cost id. Each time the list refreshes, the custom list function
 * rebuilds every row from that cache. It also starts the friends lookup on the first build only,
 * and the lookup's callback reloads the list with the result. The screen title follows the gift
 * name, and the nav shell is told only when the name changes.
 */
package com.session.gifts.ui

import android.content.Context
import com.session.core.Urls
import com.session.core.extensions.Args
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.gifts.GiftSubtypes
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.int
import com.garraria.updater.string

internal class UIScreenKickGet(context : Context, private val giftId : Int) : BaseScreen(context) {
    /**
     * This is null when runnedMap is absent or has no "delivery_cost_id" key, and it is then
     * passed as null inside args.
     */
    private val deliveryCostId = Urls.runnedMap?.get("delivery_cost_id")?.toInt()
    private val request = api.marketGiftsApi.GetGifts
    /**
     * The cache lookups and setData share one args array, so they always address the same request
     * entry.
     */
    private val args: Array<out Any?> = Args(giftId, deliveryCostId)
    /**
     * The list function runs on every refresh, and this flag makes sure the friends lookup starts
     * at most once per screen.
     */
    private var needRequestFriends = true
    internal var dataFriends : Any? = null
    internal val listView = getUIRecycle().apply {
        setAutoRefreshInterval(10000)
    }
    /**
     * Seeded from the cache so that getTitle has a value before the first list build, and empty
     * when nothing is cached yet.
     */
    private var titleStr = request.getCacheData(*args)?.string("gift", "name")?:""

    init {
        // Both lambda arguments are ignored, and the result is an empty list while the cache has
        // no gift.
        listView.setCustomGetListFunction { _, _ ->
            mutableListOf<Any>().apply {
                request.getCacheData(*args)?.let {gift ->
                    with(GiftSubtypes){
                        // Each copy gets its subtype and that subtype's hashCode, so one gift
                        // response yields several separate rows.
                        add(gift.copyItem(subtypeGiftPhoto.hashCode(), subtypeGiftPhoto))
                        add(gift.copyItem(subtypeGiftName.hashCode(), subtypeGiftName))
                        // Exactly one of the available row and the QR row is added, chosen by
                        // whether gift.available.id is present.
                        if(gift.int("gift", "available", "id") != null)
                            add(gift.copyItem(subtypeGiftAvailable.hashCode(), subtypeGiftAvailable))
                        else add(gift.copyItem(subtypeGiftQR.hashCode(), subtypeGiftQR))

                        add(gift.copyItem(subtypeGiftDescription.hashCode(), subtypeGiftDescription))

                        add(DataItemSpace(Dimens.d5))
                        add(gift.copyItem(subtypeGiftStore.hashCode(), subtypeGiftStore))

                        // Friends item is requested once; the callback replaces it and refreshes the list
                        if(needRequestFriends){
                            needRequestFriends = false
                            val storeId = gift.int("gift", "store", "id")
                            if(storeId != null){
                                // dataFriends first holds whatever findFriendsItemByStore returns.
                                // The callback later replaces it and reloads the adapter, which
                                // reruns this function, and because the flag is already false no
                                // second request is made.
                                dataFriends = Helpers.get(IMarketHelper::class.java)?.findFriendsItemByStore(storeId){
                                    dataFriends = it
                                    listView.reloadAdapter()
                                }
                            }
                        }
                        // The friends row, when present, sits between the store row and the
                        // optional map description.
                        dataFriends?.let { add(it) }

                        if(UIItemGiftMapDescription.isValid(gift)){
                            add(gift.copyItem(subtypeGiftMapDescription.hashCode(), subtypeGiftMapDescription))
                        }

                        add(DataItemSpace(Dimens.d60))
                        // Called on every build, but setTitleStr only touches the nav shell when
                        // the name actually differs.
                        setTitleStr(gift.string("gift", "name")?:"")
                    }
                }
            }
        }
        listView.setData(request, *args)
    }

    override fun getInAppUrl(): String = "/kick/$giftId/get"
    private fun setTitleStr(titleStr : String){
        // Without this comparison, every refresh would reset the shell title.
        if(this.titleStr != titleStr){
            this.titleStr = titleStr
            searchNavShell(this) ?.setupTitle()
        }
    }
    override fun getTitle(): CharSequence = titleStr
}
