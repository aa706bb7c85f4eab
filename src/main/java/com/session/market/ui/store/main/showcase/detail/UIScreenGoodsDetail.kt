/*
 * Shows one store product either as a landing page in a web view or as a list of image, title,
 * price, banner and description cards. The constructor registers a request for the goods, and
 * every response rewrites the shared fields (dataShowcase, isPurchasable, titleStr, sharingLink,
 * loadingUrl) that the buy button, title and share icon read later. For CPA stores the card list
 * is built first from cached link data, then rebuilt after the link request succeeds. Buying
 * either puts the item into the basket and returns to the store screen, or, for the sticker
 * market, checks the subscription budget and posts an order. When several items are passed in,
 * swipes step through them cyclically by opening a new detail screen.
 */
package com.session.market.ui.store.main.showcase.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.session.core.Events
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.sendAsync
import com.session.core.extensions.visible
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.ProgressDialogView
import com.session.core.dialog.showProgress
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.getApi
import com.session.core.interfaces.openCTabs
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUIRecycleOpt
import com.session.core.ui.shell.nav.getUIWebView
import com.session.core.ui.shell.nav.getUIWebViewOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.CoreStarter
import com.session.core.utils.Tests
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.api.MarketApi
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.dialog.DialogBuyOk
import com.session.market.isCpaStore
import com.session.market.ui.store.card.DataItemStoreCardCPAAlert
import com.session.market.ui.store.card.DataItemStoreCardCPABanner
import com.session.market.ui.store.main.UIScreenStoreV3
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DeviceInfo
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.ui.Backgrounds as ProgressViewProvider
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import com.garraria.updater.int
import com.garraria.updater.string
import kotlinx.coroutines.launch

/**
 * goodsId selects the product to request; items, when given, is the swipe sequence and also
 * supplies the entry shown before any response arrives.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UIScreenGoodsDetail(
    context: Context,
    private val goodsId: Int,
    private val items: List<DataItemDynamic>? = null
) : BaseScreen(context) {

    /**
     * Set from "is_purchasable" on each response; it decides whether the buy label is shown and
     * whether a finished page load enables the button.
     */
    internal var isPurchasable = false
    /**
     * Last landing link loaded in the web view or used for a CPA link request; comparing against
     * it stops a repeated response from reloading the page or resending the request.
     */
    private var loadingUrl: String? = null
    /**
     * Read by getIcons: a null or blank value means no share icon.
     */
    private var sharingLink: String? = null
    private var titleStr: String? = null
    /**
     * Needs at least two items, because with one there is nothing to move to.
     */
    private val isSwipeable = items != null && items.size > 1
    /**
     * Starts as the entry of items with the same id, or null; each response replaces it, falling
     * back to the previous value when the response has no item.
     */
    private var dataShowcase: DataItemDynamic? = items?.find { it.id == goodsId }

    /**
     * Centred spinner sized by ProgressType.selected; hidden until a landing page starts loading
     * and hidden again when it finishes.
     */
    internal val progressView: View = View(context).apply {
        val size = ProgressType.selected
        ProgressViewProvider.SetFromProvider(this)
        addView(this, LPR.create(size.minSize, size.minSize).center().get())
        gone()
    }

    /**
     * The handler reads dataShowcase at click time, so it acts on the latest response; without a
     * store id the click does nothing.
     */
    internal val button: UIButtonMigration = getUIButton().also { uiButton ->
        uiButton.click {
            val item = dataShowcase ?: return@click
            val id = item.int("store", "id") ?: return@click
            val isCpaStore = item.getDynamic(null, "store")?.isCpaStore() == true
            // CPA stores open the cached link in a custom tab; with no cached link nothing opens,
            // and setAdapterAction keeps the button disabled in that case.
            if (isCpaStore) {
                val landing = item.getString(null, "landing_link")
                val linkArgs = getApi().cpaApi.argsCpaLink(id, landing)
                getApi().cpaApi.cpaLink.getCacheData(*linkArgs)?.getString(null, "link")?.let {
                    this@UIScreenGoodsDetail.openCTabs(it)
                }
            } else {
                val basket = BasketHelper.instance(id)
                // The sticker market goes through the budget check and a direct order; other
                // stores add the item to the basket and leave via onBuyEnd.
                if (id == IMarketHelper.marketStickers) {
                    checkBalance(basket, id, item)
                } else {
                    basket.Put(item, null)
                    onBuyEnd(id)
                }
            }
        }
        // Stays hidden until the first response decides its label.
        uiButton.gone()
    }

    init {
        connectCTabs()
        setBackgroundColor(Color.WHITE)
        dataShowcase?.let { MarketApi.tryAddGoodsToMemoryCache(null, it) }

        // The callback runs for every response delivered for this goods id.
        setRequest(getApi().marketApi.getGoods, Args(goodsId)) { dataGoods ->
            // Fills the product card list; called again once the CPA link has been loaded
            fun setAdapterAction(
                goods: DataItemDynamic?,
                storeId: Int?,
                isCpa: Boolean,
                landingLink: String?,
                listView: UISessionRequestRecycle,
                navShell: UINavShell?
            ) {
                val list = arrayListOf<Any>()
                if (goods == null) {
                    list.add(DataItemNoDataFix(getStr("market_product_not_found")))
                } else {
                    val title = goods.getString(null, "name")
                    val description = goods.getString(null, "description")
                    // Images whose "format" is 2 are preferred; if none match, all images are
                    // used. Example: formats [1, 2, 2] give two pages, formats [1, 1] give both.
                    val allItems = goods.getItemsArray("id", null, false, "images", "{index}")
                    val formatList = ArrayList<DataItemDynamic>()
                    allItems.forEach {
                        if (it.getInteger(0, "format") == 2) formatList.add(it)
                    }
                    val finalList = formatList.ifEmpty { null } ?: allItems
                    val imagesList = ArrayList<DataItemMarketDetailImage>()
                    finalList.forEach {
                        val imageUrl = it.getString(null, "path")
                        // A missing "fitPreview" flag counts as true.
                        val fitPreview = it.getBoolean(null, "fitPreview") ?: true
                        imagesList.add(
                            DataItemMarketDetailImage(
                                goodsId, imageUrl, title, fitPreview
                            )
                        )
                    }
                    // Adds a page with no URL so the gallery always has at least one entry.
                    if (imagesList.isEmpty()) {
                        imagesList.add(DataItemMarketDetailImage(goodsId, null, title, false))
                    }
                    list.add(DataItemMarketDetailImages(imagesList))
                    title?.let {
                        val span = CharsStyler.simple(it, 20, Color.BLACK)
                        list.add(DataItemMarketDetailText(goodsId, 0, span))
                    }
                    // The price row is skipped when the product type id is 420.
                    val productType = goods.int("product_type", "id")
                    var cpaLinkData: DataResultDynamic? = null
                    if (productType != 420) {
                        val cost = goods.getDouble(null, "cost")
                        val price = goods.getDouble(null, "price")
                        val retailPrice = goods.getDouble(null, "retail_price")
                        val cv = goods.getDouble(null, "price_cv")
                        // The store currency takes precedence over the product's own.
                        val currency = goods.getString(null, "store", "currency")
                            ?: goods.getString(null, "currency")
                        val showCode = goods.getString(null, "store", "cv_showcode")
                        val res = MarketHelper.getShowcasePriceText(
                            cost, price, retailPrice, cv, currency, showCode, 26, 20, 20
                        )
                        // Optional second price text, present only when "kicks_price" exists.
                        val kicks = goods.getDouble(null, "kicks_price")?.let {
                            createPriceText(it, "KICKS", 26, 0xFF613BFE.toInt())
                        }
                        list.add(DataItemMarketDetailText(goodsId, 2, res, kicks))
                    }
                    // Only the cache is read here; on the first pass it may be empty, leaving
                    // cpaLinkData null until the relaunched request succeeds and this function
                    // runs again.
                    if (storeId != null && isCpa && landingLink != null) {
                        val linkArgs = getApi().cpaApi.argsCpaLink(storeId, landingLink)
                        cpaLinkData = getApi().cpaApi.cpaLink.getCacheData(*linkArgs)
                    }
                    // The CPA link takes precedence over the store sharing link; setupIcons then
                    // rebuilds the share icon from the new value.
                    sharingLink = if (cpaLinkData != null) {
                        cpaLinkData.string("link")
                    } else {
                        goods.string("store", "sharing_link")
                    }
                    navShell?.setupIcons()
                    // Non-CPA products are always enabled; CPA products only once their link data
                    // is known.
                    button.setEnabled(isCpa.not() || cpaLinkData != null)
                    if (cpaLinkData != null && DataItemStoreCardCPABanner.canShowBanner(cpaLinkData)) {
                        list.add(DataItemStoreCardCPABanner(cpaLinkData, false))
                    }
                    description?.apply {
                        val span = CharsStyler.simple(this, 16, Color.BLACK)
                        list.add(DataItemMarketDetailText(goodsId, 3, span))
                    }
                    cpaLinkData?.apply {
                        list.add(DataItemStoreCardCPAAlert(this))
                    }
                    list.add(DataItemSpace(Dimens.d10))
                }
                listView.setAdapter(list)
            }

            // Takes the first element of "items"; if the response has none, the previous
            // dataShowcase is kept, and if that is null too the list shows "not found".
            val goods = dataGoods.getJSONObject(null, "items", 0)?.let { DataItemDynamic(it) }
                ?: dataShowcase
            dataShowcase = goods
            isPurchasable = goods?.getBoolean(null, "is_purchasable") ?: false
            titleStr = goods?.getString(null, "store", "name")
            val navShell = searchNavShell()
            navShell?.setupTitle()
            val landingLink = goods?.getString(null, "landing_link")
            val storeId = goods?.int("store", "id")
            val isCpa = goods?.getDynamic(null, "store")?.isCpaStore() == true
            // The web view is used only when the test flag is off, the landing link is non-blank
            // and the store is not CPA.
            if (!Tests.MarketProductNoLanding && landingLink != null && !landingLink.isBlank() && !isCpa) {
                // The landing page is shown in a web view instead of the product card
                button.setEnabled(false)
                // The same link as last time leaves the already loaded page untouched.
                if (landingLink != loadingUrl) {
                    getUIRecycleOpt()?.gone()
                    loadingUrl = landingLink
                    sharingLink = landingLink
                    navShell?.setupIcons()
                    getUIWebView {
                        // Sets the device user agent, turns JavaScript on and passes downloads to
                        // CoreStarter.Open.
                        settings.setUserAgentString(DeviceInfo.getUserAgent())
                        settings.setJavaScriptEnabled(true)
                        setDownloadListener { url, _, _, t, _ ->
                            CoreStarter.Open(context, url, t)
                        }
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                super.onPageFinished(view, url)
                                progressView.gone()
                                if (isPurchasable) button.setEnabled(true)
                            }
                            // On API 21 and up the request overload forwards to the string
                            // overload; otherwise it returns false.
                            override fun shouldOverrideUrlLoading(
                                view: WebView, request: WebResourceRequest
                            ): Boolean {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    return shouldOverrideUrlLoading(view, request.url.toString())
                                }
                                return false
                            }
                            // Loads every link inside this same web view and returns true so the
                            // navigation is not handed elsewhere.
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                view.loadUrl(url)
                                return true
                            }
                        }
                    }.apply {
                        visible()
                        // Raises the spinner above the web view before loading starts.
                        progressView.bringToFront()
                        progressView.visible()
                        loadUrl(landingLink)
                    }
                }
            } else {
                // List branch: the web view is hidden and the list shown but disabled.
                getUIWebViewOpt()?.gone()
                val listView = getUIRecycle()
                listView.setEnabled(false)
                listView.visible()
                setAdapterAction(goods, storeId, isCpa, landingLink, listView, navShell)
                // A CPA link request is sent once per landing link; on success the list is rebuilt
                // so the freshly cached link fills the banner, alert, sharing link and button
                // state.
                if (isCpa && landingLink != null && storeId != null) {
                    if (landingLink != loadingUrl) {
                        loadingUrl = landingLink
                        launch {
                            val linkArgs = getApi().cpaApi.argsCpaLink(storeId, landingLink)
                            if (getApi().cpaApi.cpaLink.sendAsync(*linkArgs).await().isOk) {
                                setAdapterAction(goods, storeId, isCpa, landingLink, listView, navShell)
                            }
                        }
                    }
                } else {
                    // Clearing it means a later response with a landing link loads it again.
                    loadingUrl = null
                }
            }
            // Edit mode hides the button first; otherwise CPA stores get the CPA label,
            // purchasable goods the buy label, and everything else stays hidden.
            if (isFromShopWithEditMode()) {
                button.gone()
            } else if (isCpa) {
                button.setText(getStr("button_cpa_store"))
                button.visible()
            } else if (isPurchasable) {
                button.setText(getStr("market_buy_button"))
                button.visible()
            } else {
                button.gone()
            }
        }.setShowCacheUntilProgress(true)

        // A positive dx moves to the next item, any other to the previous; gallery resolution is
        // allowed only when swipeable.
        setupSwipeable({ dx ->
            SwipeController.animateShellContent(searchNavShell(), dx) {
                if (dx > 0) toNextItem() else toPrevItem()
            }
        }) { _, _ -> if (isSwipeable) DataSwipeResolutions.gallery else DataSwipeResolutions.no }
    }

    /**
     * With a subscription API, fetches "budget_amount" and compares it with the basket total
     * before ordering. Example: basket lines cost 10 × 2 and 5 × 1, total 25; a budget of 30
     * creates the order, 20 shows the no-sessions dialog. The total is taken from the basket as it
     * stands, before createOrder empties it.
     */
    private fun checkBalance(
        basket: BasketHelper, id: Int, item: DataItemDynamic, needShow: Boolean = true
    ) {
        val progress: ProgressDialogView<*>? =
            Helpers.get(IBillingHelper::class.java)?.subscriptionApi?.let { api ->
                showProgress(api, Request.EmptyArgs) { result ->
                    var totalPrice = 0.0
                    for (it in basket.itemList) {
                        totalPrice += it.cost * it.count
                    }
                    val balance = result.getInteger(0, "budget_amount")
                    if (balance >= totalPrice) {
                        createOrder(basket, id, item, needShow)
                    } else {
                        Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.run {
                            dialogNoSessions(ISubscriptionHelper.EType.Recommendation)
                        }
                    }
                }
            }
        // No billing helper or subscription API leaves progress null, so the order is created
        // without a budget check.
        if (progress == null) createOrder(basket, id, item, needShow)
    }

    /**
     * Empties the basket, adds only this item and posts an order for the store id.
     */
    private fun createOrder(
        basket: BasketHelper, id: Int, item: DataItemDynamic, needShow: Boolean
    ) {
        basket.Clean()
        basket.Put(item, null)
        showProgress(RequestMarketPostNewOrder, Request.Args(id)) {
            val paymentStatus = it.getInteger(0, "payment_status")
            // On a purchased status the basket is emptied again, the success dialog shown and the
            // item marked locally as no longer purchasable.
            if (paymentStatus == RequestMarketPostNewOrder.statusPurchased) {
                basket.Clean()
                DialogBuyOk(context, needShow, null, it).show()
                item.setBoolean(false, "is_purchasable")
            }
        }.setOnError {
            // The locked HTTP code shows the locked dialog and returns true; any other error
            // returns false.
            val messageData = (it?.data as? ResponceData)?.code_raw
            if (messageData == RequestMarketPostNewOrder.httpCodeLocked) {
                DialogMessage.show(
                    context,
                    getStr("market_locked_title"),
                    getStr("market_locked_text")
                ).setImageResource("baba_market_locked_webp")
                true
            } else false
        }
    }

    /**
     * True only when the screen on top of the nav stack is a store screen in edit mode.
     */
    private fun isFromShopWithEditMode(): Boolean {
        return (searchNavShell()?.stack?.lastOrNull()
                as? IMarketHelper.IScreenStore)?.isEditMode == true
    }

    /**
     * With a store screen on top of the stack, hides its basket and requests a back step to it;
     * otherwise opens the market for this id.
     */
    private fun onBuyEnd(id: Int) {
        val store = searchNavShell()?.stack?.lastOrNull() as? IMarketHelper.IScreenStore
        if (store != null) {
            store.showBasket(false)
            sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
        } else {
            MarketHelper.toMarket(context, id, 1)
        }
    }

    /**
     * An index outside items does nothing; otherwise this screen is tagged IgnoreStack and a new
     * detail screen with the same items list is shown.
     */
    private fun openItem(index: Int) {
        items?.getOrNull(index)?.let {
            tag = UIBaseNavShell.IgnoreStack
            toContent(UIScreenGoodsDetail(context, it.id, items))
        }
    }

    internal fun toNextItem() {
        if (isSwipeable) {
            // Wraps from the last item to the first. Example: with 3 items at index 2 the next is
            // 0; an id missing from items gives -1 and moves to 0.
            items!!.indexOfFirst { it.id == goodsId }.apply {
                val index = if (this != items.lastIndex) this + 1 else 0
                openItem(index)
            }
        }
    }

    internal fun toPrevItem() {
        if (isSwipeable) {
            // Wraps from the first item to the last. Example: index 0 of 3 goes to 2; an id
            // missing from items gives -2, which openItem ignores.
            items!!.indexOfFirst { it.id == goodsId }.apply {
                val index = if (this == 0) items.lastIndex else this - 1
                openItem(index)
            }
        }
    }

    /**
     * Falls back to the "market" string until a response supplies the store name.
     */
    override fun getTitle(): CharSequence = titleStr ?: getStr("market")
    override fun getInAppUrl(): String = "/goods/$goodsId"
    /**
     * Offers a single white share icon only for a non-blank sharingLink; its text combines the
     * store's "sharing_text" with the link.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? {
        sharingLink?.let { link ->
            return if (link.isBlank().not()) arrayListOf<DataShellIcon>().apply {
                val dataShare = DataShellIcon("ic_post_share_svg") {
                    val dataPost = dataShowcase
                    val text = UIScreenStoreV3.sharingText(
                        dataPost?.string("store", "sharing_text"), link
                    )
                    CoreStarter.Share(context, null, text)
                }.apply {
                    setSvgColor(Color.WHITE)
                    setIconSize(Dimens.d24)
                }
                add(dataShare)
            } else null
        }
        return null
    }
}
