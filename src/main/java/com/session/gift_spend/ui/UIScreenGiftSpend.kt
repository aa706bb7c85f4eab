/*
 * Shows one gift's spend screen for a URL passed in, or for the url entry of Urls.runnedMap when
 * none is given. The list request and the give request both use the same arguments built from that
 * URL. The recycle view is bound to the list request and rebuilds its rows from the cached
 * response: headers, an optional available block, a goods section and a user section. Pressing the
 * give button posts with progress and, on success, opens the success screen. While the screen is
 * attached, scroll events move the white part of its background.
 */
package com.session.gift_spend.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.Urls
import com.session.core.toContent
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.ViewHelper
import com.session.gift_spend.GiftSpendSubtypes
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.dynamic
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string
import java.net.URLEncoder

@SuppressLint("ViewConstructor")
class UIScreenGiftSpend(context: Context, url: String?) : BaseScreen(context), EventsUtils.EventHandler {

    private val url: String? = url ?: (Urls.runnedMap?.get("url"))
    private val argsList = Args(this.url)
    private val requestList: SimpleRequestDynamic = getApi().marketGiftsApi.GetGiftsSpend
    private val requestPost: SimpleRequestDynamic = getApi().marketGiftsApi.PostGiftsSpend
    private val button: UIButtonMigration = getUIButton().apply {
        text = getStr("gift_business_page_give_button")
        click {
            // On a successful post, this screen is tagged UIBaseNavShell.IgnoreStack before the
            // success screen is shown as content; a response without a gift name passes an empty
            // string.
            requestPost.showProgress(argsList) {
                this@UIScreenGiftSpend.tag = UIBaseNavShell.IgnoreStack
                toContent(UIScreenGiftSpendSuccess(context, it.string("gift", "name") ?: ""))
            }
        }
    }

    private val drawableBackground = OffsetWhiteDrawable()

    /**
     * The stored URL is percent-encoded as UTF-8 so that it fits into a single query parameter.
     */
    override fun getInAppUrl() = "/kick/spend?url=" + URLEncoder.encode(url, "UTF-8")

    override fun getTitle(): CharSequence = getStr("gift_business_page_title")

    init {
        background = drawableBackground
        getUIRecycle().apply {
            grid = 12
            hasBigOffsetBetweenDifferentSpansAlgorithm = false
            // This reads the request cache and not a fresh response, so until the list request has
            // cached data the list stays empty and the button keeps its previous visibility.
            setCustomGetListFunction { _, _ ->
                mutableListOf<Any>().apply{
                    requestList.getCacheData(*argsList)?.also { cacheData ->
                        val subtypes = GiftSpendSubtypes
                        // The photo, name and later section headers are each built from the same
                        // whole response under a different subtype, so one response feeds several
                        // rows.
                        add(
                            cacheData.copyItem(
                                subtypes.subtypeGiftSpendPhoto.hashCode(),
                                subtypes.subtypeGiftSpendPhoto
                            )
                                .apply {
                                    setIsHeader(true)
                                })
                        add(
                            cacheData.copyItem(
                                subtypes.subtypeGiftSpendName.hashCode(),
                                subtypes.subtypeGiftSpendName
                            )
                                .apply {
                                    setIsHeader(true)
                                })
                        // a gift that is already available hides the give button
                        if (cacheData.int("gift", "available", "id") != null) {
                            // Visibility is set on every rebuild, so a later response without an
                            // available gift shows the button again.
                            button.gone()
                            add(
                                cacheData.copyItem(
                                    subtypes.subtypeGiftSpendAvailable.hashCode(),
                                    subtypes.subtypeGiftSpendAvailable
                                )
                                    .apply {
                                        setIsHeader(true)
                                    })
                        }else{
                            button.visible()
                        }
                        add(DataItemSpace(Dimens.d10))
                        // The goods section, with its thin divider space and title, appears only
                        // when the response has a gift goods list; each entry gets the goods
                        // subtype and its layout fields before it is added.
                        cacheData.list("gift", "goods")?.also { goods ->
                            add(DataItemSpace(Dimens.d1, -656641))
                            add(
                                cacheData.copyItem(
                                    subtypes.subtypeGiftSpendGoodsTitle.hashCode(),
                                    subtypes.subtypeGiftSpendGoodsTitle
                                )
                                    .apply {
                                        setIsHeader(true)
                                    })
                            goods.forEach { item ->
                                add(item.apply {
                                    subtype = GiftSpendSubtypes.subtypeGiftSpendGoods
                                    columnCount = 6
                                    itemOffset = Dimens.d16
                                    itemBetweenOffset = Dimens.d10
                                })
                            }
                            add(DataItemSpace(Dimens.d10))
                        }
                        // The user block appears only when the response has a user object; its
                        // item uses id 0 when the user has no id.
                        cacheData.dynamic("user")?.also { user ->
                            add(cacheData.copyItem(
                                GiftSpendSubtypes.subtypeGiftSpendUsersTitle.hashCode(),
                                GiftSpendSubtypes.subtypeGiftSpendUsersTitle
                            )
                                .apply {
                                    setIsHeader(true)
                                })
                            add(user.copyItem(user.int("id") ?: 0, getCoreUiItemFriend().SubtypeSubscribe).apply {
                                columnCount = 5
                                itemOffset = Dimens.d16
                                itemBetweenOffset = Dimens.d10
                            })
                        }
                    }
                }
            }
            // Binds the list to the request with the URL arguments; the row building above reads
            // the cache with these same arguments.
            setData(requestList, *argsList)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This is paired with the Unbind below, which runs only when the screen detaches after a
        // back navigation.
        UISessionRequestRecycle.Bind(this)
    }

    override fun onDetachFromWindowAfterBack() {
        super.onDetachFromWindowAfterBack()
        UISessionRequestRecycle.Unbind(this)
    }

    override fun handle(event: Int, data: Any?) {
        // the white part of the background starts at the users title while scrolling
        if(UISessionRequestRecycle.onScrollEvent == event){
            // The users title's top is used when that item is found, and the screen's measured
            // height otherwise. With the title at 600 the white starts at 600; with no user
            // section on an 1800-high screen it starts at 1800, the bottom edge.
            val y = ViewHelper.SearchChild(UIItemGiftSpendUsersTitle::class.java)?.top ?: measuredHeight
            drawableBackground.setOffsetWhite(y)
        }
    }
}
