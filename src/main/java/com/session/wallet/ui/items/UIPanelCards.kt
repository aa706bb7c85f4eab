/*
 * Draws a collapsible business-wallet header on its own canvas: the summed converted balance, a
 * row of store cards, page dots, a title and a menu icon. The child views mostly catch touches and
 * hold scroll positions. How far the header is open comes from payout.listView as `relative` (1
 * open, 0 collapsed). The selection is shared with payout through selectedStoreId,
 * selectedStoreCurrencyId and hideSelectedCurrency. resetPayoutData rebuilds the cards through
 * addCard, which keeps each empty View in linearCards at the same index as its CardDrawer; onDraw
 * and the swipe handler both rely on that pairing. onDraw advances kCards (0 card row, 1 selected
 * card expanded) and the swipe transition by elapsed time, and calls invalidate until they settle.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.session.core.AppConstKt
import com.session.core.Core
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.children
import com.session.core.extensions.getCurrencyDigitsFormat
import com.session.core.extensions.str
import com.session.core.extensions.mixColors
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.extensions.Args
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.AdminActionHelper
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FormatHelper
import com.session.wallet.ModuleLoader
import com.session.wallet.ui.UIScreenBusinessWallet
import com.session.wallet.ui.utils.BitmapGetter
import com.garraria.CharsStyler
import com.garraria.Dimens.d10
import com.garraria.Dimens.d16
import com.garraria.Dimens.d20
import com.garraria.Dimens.d24
import com.garraria.Dimens.d5
import com.garraria.Dimens.d50
import com.garraria.Dimens.d8
import com.garraria.Dimens.f1
import com.garraria.Dimens.f10
import com.garraria.Dimens.f12
import com.garraria.Dimens.f30
import com.garraria.Dimens.f5
import com.garraria.Dimens.f8
import com.garraria.Display
import com.garraria.ImageUtils as DrawUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int
import com.garraria.updater.list
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The viewMin and viewPager touch listeners consume events without calling performClick, hence the
 * suppression.
 */
@SuppressLint("ClickableViewAccessibility")
class UIPanelCards(context: Context, internal val payout: UIScreenBusinessWallet) : EventsUtils.BindedRelativeLayout(context) {
    /**
     * Progress from 0 to 1 of the colour and dot transition from the card at positionPrevious to
     * the newly selected card; onDraw adds deltaTime/400 per frame.
     */
    private var animationPreviousCurrency = 0f
    private var bitmapConvertedBalanceAmountCurrency: Bitmap? = null
    /**
     * Grows by 0.125 per elapsed millisecond while kCards animates and is added to the speed
     * denominator, so a running animation slows down; reset whenever hideSelectedCurrency flips.
     */
    private var decelerateRate = 0f
    /**
     * 0 shows the card row and the balance; 1 shows the selected card stretched to the full width.
     * It also drives the button alpha, the background colour mix and the text fade.
     */
    internal var kCards = 0f
    /**
     * Timestamp of the previous drawn frame; 0 makes the next frame's deltaTime zero.
     */
    private var lastAnimation = 0L
    private var lastHideState = false
    /**
     * Set in onAttachedToWindow; while it is null or cleared, onDraw returns before drawing
     * anything.
     */
    private var shellWeak: WeakReference<UINavShell>? = null
    /**
     * Cached text layout of the total balance; null means it is rebuilt on the next draw where
     * kCards < 1 and payout data exists.
     */
    private var slConvertedBalanceAmount: StaticLayoutWrapper? = null
    private val getterMenu = BitmapGetter(this, "ic_menu_more_svg", UIScreenBusinessWallet.createResourceGetter(3.0, Color.WHITE))
    /**
     * Hosts linearCards; it stays touchable only while the header is fully open and no card is
     * selected (see onDraw).
     */
    val scrollCards = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
    val linearCards = LinearLayout(context)
    /**
     * Full-header touch area that receives swipe gestures while a card is selected.
     */
    private val viewPager = View(context)
    /**
     * Covers the collapsed header; onDraw shows it only when relative is 0.
     */
    private val viewMin = View(context)
    /**
     * Square in the top-right corner: a tap opens the currency dialog when no card is selected,
     * and the menu icon is drawn inside its bounds.
     */
    private val viewCurrencies = View(context)
    private val imageUser = UICircleImage(context)
    private val buttons = UIItemTwoButtonsAndMore(context)
    /**
     * Entry i draws the card whose hit area is child i of linearCards; additions and removals must
     * touch both at the same index.
     */
    val listCardDrawers = ArrayList<CardDrawer>()
    /**
     * True while closed stores are folded behind one summary card; set to false once that card is
     * tapped, and resetPayoutData then lists closed stores as normal cards.
     */
    internal var hasClosedCards = true
    internal val listClosedStores = ArrayList<DataItemDynamic>()
    /**
     * Index of the card left by the last horizontal swipe, or -1 when no transition is running.
     */
    private var positionPrevious = -1
    /**
     * Label drawn under the balance amount, faded in only in the upper half of the expansion.
     */
    private val slConvertedBalanceAmountInfo = wrap(Paints.GetSL("payout_total_funds".str.uppercase(Locale.ROOT), "OpenSans-SemiBold.ttf", 18, 0xffdddddd.toInt()))

    private var bitmapTitle = BitmapPaintGetter(this).apply {
        setStaticLayout(Paints.GetSL("withdraw_title".str, "OpenSans-Bold.ttf", 18, Color.WHITE))
    }

    init {
        // Width is WRAP so the row can grow past the screen and scroll horizontally; height is
        // fixed to the card strip.
        scrollCards.addView(linearCards, FrameLayout.LayoutParams(LPR.WRAP.toInt(), UIScreenBusinessWallet.heightHeaderCards))
        // Later children sit above earlier ones for touches, so scrollCards overlies viewPager;
        // onDraw hides one or the other depending on state.
        addView(viewPager)
        addView(scrollCards)

        // A ViewGroup skips onDraw by default, and every visual in this panel comes from onDraw.
        setWillNotDraw(false)

        addView(viewMin)
        // Any touch event, not only a tap, scrolls the list back to the top and is consumed.
        viewMin.setOnTouchListener { v, event ->
            payout.listView.scrollToPositionWithOffsetAndDuration(0, 0, 20f)
            true
        }
        addView(viewCurrencies)
        // Ignored while a card is selected, since the currency chooser applies only to the total
        // view.
        viewCurrencies.click {
            if (payout.selectedStoreId == null) {
                payout.showDialogCurrency()
            }
        }

        val cacheData = RequestProfile.cacheData
        BitmapHelper.Load(imageUser, cacheData?.name, cacheData?.surname, cacheData?.photo)

        addView(buttons)

        // Per-gesture state captured by the touch listener below, set on ACTION_DOWN.
        var startTime = 0L
        var startX = 0f
        var startY = 0f
        // A gesture counts only if it reaches the thresholds within 300 ms of ACTION_DOWN. Setting
        // startTime to 0 after acting makes the rest of that gesture fail the time check, so one
        // swipe acts once.
        viewPager.setOnTouchListener { v, event ->
            if (payout.selectedStoreId == null) return@setOnTouchListener true
            // stasis is the minimum travel in pixels; the ratio f10 / f5 is how strongly the main
            // axis must dominate the cross axis.
            val stasis = f10.toFloat()
            val acceleration = stasis / f5

            if (event.action == MotionEvent.ACTION_DOWN) {
                startTime = System.currentTimeMillis()
                startX = event.x
                startY = event.y
            }
            else if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Distances are measured from the ACTION_DOWN point, not from the previous event.
                val dX = event.x - startX
                val dY = event.y - startY
                if (System.currentTimeMillis() - startTime < 300) {
                    // A steep downward drag asks onDraw to collapse the selected card; onDraw
                    // clears the selection once kCards reaches 0.
                    if (dY > stasis && dY / abs(dX) > acceleration) {
                        payout.hideSelectedCurrency = true
                        startTime = 0
                        invalidate()
                    }
                    else if (abs(dX) > stasis && abs(dX) / abs(dY) > acceleration) {
                        // Index of the current card; a right drag (dX > 0) moves to the previous
                        // card and a left drag to the next.
                        val indexOf = listCardDrawers.indexOfFirst { it.data.isSelectedCurrencyItem() }

                        var nextIndex = indexOf + if (dX > 0) -1 else 1
                        // A closed-stores summary card is always last and is left out of the
                        // cycle. Example: 4 drawers with a summary card cycle through indices
                        // 0..2, so 3 wraps to 0 and -1 wraps to 2.
                        if (nextIndex == listCardDrawers.size - (if (listClosedStores.isNotEmpty()) 1 else 0)) { // past the last, wrap to the first
                            nextIndex = 0
                        }
                        else if (nextIndex == -1) { // before the first, wrap to the last
                            nextIndex = listCardDrawers.size - 1 - (if (listClosedStores.isNotEmpty()) 1 else 0)
                        }

                        // If no drawer exists at nextIndex, both selection ids become null and
                        // prepareAndSetButtons gets null, which leaves the buttons empty.
                        val card = listCardDrawers.getOrNull(nextIndex)
                        payout.selectedStoreId = card?.data?.getInteger(null, "id")
                        payout.selectedStoreCurrencyId = card?.data?.getInteger(null, "currencyId")
                        prepareAndSetButtons(card?.data, animate = false)
                        try {
                            val child = linearCards.getChildAt(nextIndex)

                            // Centres the target child in the panel. Example: child left 600,
                            // width 300, panel 400 gives scrollX = 600 + (300 − 400)/2 = 550, so
                            // the child spans 50..350 on screen.
                            scrollCards.scrollX = child.left + (child.measuredWidth - measuredWidth)/2
                        }
                        catch (ex: Throwable) {
                            ex.printStackTrace()
                        }

                        // Keeps the new card expanded even if a downward swipe had just started
                        // collapsing the previous one.
                        payout.hideSelectedCurrency = false

                        // The progress starts at 0, so the previous-card transition runs over the
                        // following drawn frames before positionPrevious goes back to -1.
                        positionPrevious = indexOf
                        // Resetting this before the swipe ends would skip the colour and dot blend
                        // between the two cards.
                        animationPreviousCurrency = 0f

                        // Stops the remaining MOVE/UP events of this gesture from triggering
                        // another swipe.
                        startTime = 0
                        invalidate()
                        return@setOnTouchListener true
                    }
                }
            }
            // Every event is consumed so nothing underneath reacts to gestures over the header.
            true
        }
        setupLayout()
    }

    /**
     * Splits a formatted price at '.' or ',' so onDraw can style the parts in different sizes.
     */
    private val regexPoint = Regex("[.,]")

    /**
     * Appends one empty hit View to linearCards and one CardDrawer to listCardDrawers, keeping
     * their indexes aligned. If the item is the current selection, the buttons are filled straight
     * away with animation.
     */
    internal fun addCard(dynamic: DataItemDynamic) {
        val view = View(context)
        if (dynamic.isSelectedCurrencyItem())
            prepareAndSetButtons(dynamic)

        view.click {
            val integer = dynamic.getInteger(null, "id")
            // Tapping the summary card removes it from both lists, which is why it must be last,
            // and then appends each closed store as a normal card.
            if (integer == CardDrawer.idClosedCards) {
                hasClosedCards = false
                linearCards.removeViewAt(listCardDrawers.size - 1)
                listCardDrawers.removeAt(listCardDrawers.size - 1)
                listClosedStores.forEach {
                    addCard(it)
                }
                listClosedStores.clear()
                // The last child changed, so the end margins have to be reassigned.
                fixLayout()

                // Posted so the scroll runs after the new children are laid out; it nudges the row
                // by d50 to show the added cards.
                post {
                    scrollCards.smoothScrollTo(scrollCards.scrollX + d50, 0)
                }
            }
            else if (payout.selectedStoreId == null) {
                // Card taps only select while nothing is selected, and only for items that have an
                // id.
                if (integer != null) {
                    payout.selectedStoreCurrencyId = dynamic.getInteger(null, "currencyId")
                    payout.hideSelectedCurrency = false
                    payout.selectedStoreId = integer
                    prepareAndSetButtons(dynamic, animate = false)

                    // Starts the expand animation from the card row; onDraw raises kCards towards
                    // 1.
                    kCards = 0f
                    invalidate()
                }
            }
        }

        // Long-press data view, registered only when Core.Developer is on.
        if (Core.Developer.get()) view.setOnLongClickListener {
            AdminActionHelper.showDataText(context, dynamic)
            true
        }

        listCardDrawers.add(CardDrawer(this, dynamic))
        linearCards.addView(view, LPL.create(UIScreenBusinessWallet.widthHeaderCard, UIScreenBusinessWallet.heightHeaderCards).get())
    }
    /**
     * Gives only the first child a left margin and only the last a right margin of d8. Example
     * with 3 children: margins [d8,0], [0,0], [0,d8]; a single child gets both.
     */
    internal fun fixLayout() {
        val children = linearCards.children
        children.forEachIndexed { i, child ->
            (child.layoutParams as LinearLayout.LayoutParams).apply {
                leftMargin = if (i == 0)
                    d8
                else 0

                rightMargin = if (children.size - 1 == i)
                    d8
                else 0
            }
        }
    }
    /**
     * Both the store id and the currency id must match, so one store with several currencies
     * yields separate cards.
     */
    private fun DataResultDynamic.isSelectedCurrencyItem(): Boolean {
        return getInteger(null, "id") == payout.selectedStoreId &&
                getInteger(null, "currencyId") == payout.selectedStoreCurrencyId
    }
    /**
     * Builds at most four actions in a fixed order: top up, payout, transfer, make primary. A null
     * item yields an empty list, which clears the buttons.
     */
    internal fun prepareAndSetButtons(dynamic: DataResultDynamic?, animate: Boolean = true) {
        val list = ArrayList<DataAction>()
        if (dynamic != null) {
            val isClosed = dynamic.getBoolean(false, "isClosed")
            val id = dynamic.int("id")
            val currencyId = dynamic.int("currencyId")
            val methods = dynamic.list("methods")

            // Closed stores get no top-up action.
            if (!isClosed) {
                list.add(DataAction("business_kicks_balance_refill".str) {
                    Helpers.get(IReportHelper::class.java)?.openTopUpBusinessScreen(context)
                })
            }

            // The payout action needs both ids and at least one payout method.
            if (id != null && currencyId != null && methods != null && methods.isNotEmpty()) {
                list.add(DataAction("screen_payout_tab_payout_title".str) {
                    runUrl("/payout/business/$id/$currencyId")
                })
            }

            // Transfer appears only for a positive balance, with a different label for closed
            // stores. At click time it uses payout's current selection rather than this item's
            // ids, and it does nothing while the selection is being hidden.
            val balanceAmount = dynamic.getDouble(0.0, "balanceAmount")
            if (balanceAmount > 0) {
                val str =
                    if (isClosed)
                        "button_transfer_all_to_partner".str
                    else "button_transfer_to_partner_title".str

                list.add(DataAction(str) {
                    if (payout.selectedStoreId != null && !payout.hideSelectedCurrency) {
                        Urls.runAnyUrl(context, "/business/wallet/${payout.selectedStoreId}/transfer/${payout.selectedStoreCurrencyId}")
                    }
                })
            }

            // Offered only for open stores whose currency is not already the main loyalty
            // currency.
            if (!isClosed && !dynamic.getBoolean(false, "currencyIsLoyaltyMain")) {
                list.add(DataAction("make_primary".str) {

                    val code =
                        dynamic.getString(null, "currencyShowCode")?.let {
                            it.currencySymbol(18, Color.BLACK)
                        }
                    // The template is split at "%s". Text before it, the bold currency symbol, and
                    // text after it are joined with spaces; missing parts are skipped.
                    val arrayMsg = "make_primary_account_dialog_message".str.split("%s")

                    DialogMessage.show(
                        context,
                        "make_primary".str,
                        CharsStyler.create().apply {
                            arrayMsg.getOrNull(0)?.let {
                                append(it)
                                append(" ")
                            }

                            code?.let {
                                appendBold(code)
                                append(" ")
                            }

                            arrayMsg.getOrNull(1)?.let {
                                append(it)
                            }
                        }.get(),
                        true,
                        "change".str,
                        {
                            // Sends the selected store id as the first argument and the selected
                            // currency id as the twelfth, with the slots between null, then calls
                            // payout.initPayoutOptions when the request completes.
                            api.personalStoreApi.editPersonalStoreById.showProgress(
                                Args(
                                    payout.selectedStoreId,
                                    null, null, null, null, null, null, null, null, null, null,
                                    payout.selectedStoreCurrencyId
                                )
                            ) {
                                payout.initPayoutOptions()
                            }
                        },
                        "cancel".str,
                        { }
                    ).apply {
                        setImageResource("babec_money_webp")
                    }
                })
            }
        }
        buttons.setData(list, animate)
    }
    /**
     * Every child is pushed below the navigation panel by getOffset(TopLayout.Panel); handle calls
     * this again when display data changes.
     */
    private fun setupLayout() {
        viewPager.layoutParams = LPR.create(UIScreenBusinessWallet.heightHeader)
            .marginTop(getOffset(TopLayout.Panel))
            .get()

        // Puts the card strip at the bottom of the expanded header: top = heightHeader −
        // heightHeaderCards + panel offset.
        scrollCards.layoutParams = LPR.create(UIScreenBusinessWallet.heightHeaderCards)
            .marginTop(UIScreenBusinessWallet.heightHeader - UIScreenBusinessWallet.heightHeaderCards + getOffset(TopLayout.Panel))
            .get()

        viewMin.layoutParams = LPR.create(UIScreenBusinessWallet.heightHeaderMin)
            .marginTop(getOffset(TopLayout.Panel))
            .get()

        // The bottom of the buttons sits d20 above the bottom of the expanded header.
        buttons.apply {
            layoutParams = LPR.create()
                .marginTop(getOffset(TopLayout.Panel) + UIScreenBusinessWallet.heightHeader -
                        btHeight.toInt() - d20)
                .get()
        }
        viewCurrencies.layoutParams = LPR.create(UIScreenBusinessWallet.headerUnit, UIScreenBusinessWallet.headerUnit)
            .right()
            .marginTop(getOffset(TopLayout.Panel))
            .get()
    }
    /**
     * Reacts only to the Display.data event id; other events are ignored.
     */
    override fun handle(id: Int, obj: Any?) {
        if (Display.data.id == id){ setupLayout() }
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shellWeak = searchNavShell(this)?.let { WeakReference(it) }
    }
    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        // Nothing is drawn until a navigation shell has been found on attach.
        val shell = shellWeak?.get() ?: return
        val searching = shell.componentSearch.isVisible

        // When the hide flag flips, the next frame restarts timing with deltaTime 0 and the
        // deceleration starts over.
        if (lastHideState != payout.hideSelectedCurrency) {
            lastHideState = payout.hideSelectedCurrency
            lastAnimation = 0
            decelerateRate = 0f
        }
        val current = System.currentTimeMillis()
        var deltaTime = (if (lastAnimation == 0L) 0 else current - lastAnimation).toFloat()
        // A gap over 100 ms counts as 0, so after a pause the animation resumes instead of
        // jumping.
        if (deltaTime > 100) deltaTime = 0f
        lastAnimation = current
        val scroll = UIScreenBusinessWallet.heightHeader - UIScreenBusinessWallet.heightHeaderMin
        // 1 when the list shows no item; for the first item it is 1 − scrolledPixels/scroll,
        // floored at 0; 0 once the first item is off-screen. Example: scroll 200 and top offset
        // −50 give 1 − 50/200 = 0.75.
        val relative = when (payout.listView.firstVisibleIndex) {
            -1 -> 1f
            0 -> max(0f, 1f - payout.listView.topOffsetForFirstVisible.let { -1f * it }/scroll)
            else -> 0f
        }
        val relativeOnScreen = UIScreenBusinessWallet.interpolator.getInterpolation(relative)

        // Panel, ViewPager
        scrollCards.visibility = if (relative == 1f && kCards == 0f) View.VISIBLE else View.INVISIBLE
        // The collapsed tap target is live only when the header is fully collapsed.
        viewMin.visibility = if (relative > 0) View.INVISIBLE else View.VISIBLE

        // ButtonsAndMore
        buttons.visibility = if (kCards > 0.2f && relative > 0.2f) View.VISIBLE else View.GONE
        // Quadratic fade. Example: kCards 0.5 and relative 1 give alpha 0.25.
        buttons.alpha = kCards*kCards*relative*relative
        // Moves the buttons up by scroll·(1 − relative), so they track the collapsing header.
        buttons.translationY = -(scroll.toFloat() - scroll.toFloat()*relative)
        viewCurrencies.visibility = scrollCards.visibility

        // Swipes are accepted only while the header is fully open.
        viewPager.visibility = if (relative == 1f) View.VISIBLE else View.INVISIBLE


        // --------------------------------------------- Draw bg, amount, cards
        val jsonPayout = payout.dataPayout

        // find selected
        val cardDrawerSelected = listCardDrawers.firstOrNull { it.data.isSelectedCurrencyItem() }
        // Null when no transition is running or the stored index no longer maps to a drawer.
        val cardDrawerPrevious = if (positionPrevious == -1) null else listCardDrawers.getOrNull(positionPrevious)

        // If the selected store is no longer in the list, for example after resetPayoutData, the
        // selection is dropped.
        if (cardDrawerSelected == null && payout.selectedStoreId != null) {
            payout.selectedStoreId = null
            kCards = 0f
        }

        // data
        if (slConvertedBalanceAmount == null && kCards < 1f && jsonPayout != null) {
            // Adds up convertedBalanceAmount over all items; items without it count as 0.
            var forAmount = 0.0
            jsonPayout.itterate("items") {
                forAmount += it.getDouble(0.0, "convertedBalanceAmount")
            }

            slConvertedBalanceAmount = ModuleLoader.currencyData?.getString(null, "showCode")?.searchCurrency().run {
                getCurrencyDigitsFormat(this).run {
                    // For a formatted "1234.56" the result is "1234" and "." at size 20, then "56"
                    // at size 16; a string with no separator draws only its integer part.
                    FormatHelper.getPrice(forAmount, this).split(regexPoint, 0).let {
                        CharsStyler.create()
                            .appendWithSize(it[0], 20)
                            .apply {
                                it.getOrNull(1)?.let {
                                    appendWithSize(".", 20)
                                    appendWithSize(it, 16)
                                }
                            }
                            .run {
                                wrap(Paints.GetSL(get(), "OpenSans-SemiBold.ttf", 20, Color.WHITE))
                            }
                    }
                }
            }

            // The currency icon is taken from UIScreenBusinessWallet.currencyData, while the
            // amount format above uses ModuleLoader.currencyData.
            bitmapConvertedBalanceAmountCurrency = UIScreenBusinessWallet.currencyData?.getString(null, "showCode")?.let { UIScreenBusinessWallet.createCurrencyBitmap(it) }
        }

        // Draw static
        val h = UIScreenBusinessWallet.heightHeaderMin + scroll.toFloat() * relative
        // Stays 0 until relative passes 0.5, then rises linearly to 1. Example: relative 0.75
        // gives 0.5.
        val k = max(relative - 0.5f, 0f) / 0.5f
        // Height of the navigation panel above this header; the canvas is shifted by it below.
        val offsetPanel = getOffset(TopLayout.Panel).toFloat()

        c.apply {
            // Paired with the restore at the end of onDraw; the translate below stays in effect
            // for everything in between.
            save()

            val colorBase = -10404866
            // With no selection the base colour is used. Otherwise it mixes towards the selected
            // card's dark colour by kCards; during a swipe the target itself moves from the
            // previous card's colour to the selected one's by animationPreviousCurrency.
            val colorTarget =
                when {
                    cardDrawerSelected != null -> {
                        when {
                            cardDrawerPrevious == null -> {
                                colorBase.mixColors(cardDrawerSelected.darkColorPlaceholder, kCards)
                            }
                            else -> {
                                colorBase.mixColors(
                                    cardDrawerPrevious.darkColorPlaceholder
                                        .mixColors(cardDrawerSelected.darkColorPlaceholder, animationPreviousCurrency),
                                    kCards)
                            }
                        }
                    }
                    else -> { colorBase }
                }

            Paints.FillPaint.apply {
                color = colorTarget
                Paints.RectF.set(0f, 0f, measuredWidth.toFloat(), h + offsetPanel)
                drawRect(Paints.RectF, this)
            }
            // Draws the rounded bottom edge of the background in the same colour.
            AppConstKt.drawScreenRound(this, 0, (h + offsetPanel).toInt(), Paints.FillPaint.color)

            // From here y = 0 is the bottom of the navigation panel, so negative y draws inside
            // the panel.
            translate(0f, offsetPanel)

            // drawPayout
            slConvertedBalanceAmount?.let { sl ->
                if (kCards < 1f) {
                    // The amount is hidden once the selected card fills the header.
                    val w = measuredWidth.toFloat()
                    // The amount and its label may use at most 0.669 of the panel width.
                    val minWidth = w * 0.669f
                    val height = sl.height.toFloat()
                    val width = sl.width.toFloat()
                    val height_min = UIScreenBusinessWallet.amountHeightMin.toFloat()
                    val height_max = UIScreenBusinessWallet.amountHeightMax.toFloat()

                    val offsetY = UIScreenBusinessWallet.headerUnit * 0.3f
                    // The collapsed text position, centred vertically within the navigation panel
                    // above.
                    val minHeightScale = -(UIShell.panelHeight + height_min) / 2
                    val maxHeightScale = UIScreenBusinessWallet.heightHeader - UIScreenBusinessWallet.heightHeaderCards - height_max - offsetY - d5

                    // Scale goes from height_min/height when collapsed to min(height_max/height,
                    // 0.669·w/width) when open. Example: height 40, height_min 20, cap 1.2 at
                    // relativeOnScreen 0.5 gives 0.5 + (1.2 − 0.5)·0.5 = 0.85.
                    val scaleHeightBalanceAmount = (height_min / height + (min(
                        height_max / height, measuredWidth * 0.669f / width
                        ) - height_min / height) * relativeOnScreen)
                    // Text fades as a card expands. Example: kCards 0.4 gives alpha 153.
                    val textAlpha = ((1f - kCards) * 255f).toInt()
                    val scale = UIScreenBusinessWallet.calcScale(sl, scaleHeightBalanceAmount, minWidth)

                    val currencyScale = (UIScreenBusinessWallet.factorCurrencyMax * relativeOnScreen + 1f) * scaleHeightBalanceAmount * 0.55f
                    val arrowSize = (d24 - f8) * relativeOnScreen

                    // The icon width follows the text scale but never exceeds d50.
                    val scaleWidthBalanceAmountCurrency = min(((bitmapConvertedBalanceAmountCurrency?.width ?: 0) * currencyScale).toInt(), d50)

                    val scaleBalanceAmount = width * scale
                    val gap = f8 + arrowSize
                    // When collapsed, the amount, the gap and the icon are centred as one group.
                    val leftOffsetBalanceAmount = (w - (scaleBalanceAmount + gap + scaleWidthBalanceAmountCurrency)) / 2
                    // As the header opens, the left edge slides from the centred position to d16.
                    val leftOffsetBalanceAmountRalative = leftOffsetBalanceAmount + (d16 - leftOffsetBalanceAmount) * relativeOnScreen

                    // Currency icon grows from the panel height to the amount height
                    val panelTop = -UIShell.panelHeight.toFloat()
                    val panelHeight = UIShell.panelHeight.toFloat()
                    // The icon height grows from the panel height to height_max + offsetY.
                    val currencyHeight = (panelHeight + (height_max + offsetY - panelHeight) * relativeOnScreen).toInt()
                    val leftOffsetBalanceAmountCurrency = (leftOffsetBalanceAmountRalative + scaleBalanceAmount + gap).toInt()
                    val topBalanceAmountCurrency = (panelTop + (maxHeightScale - panelTop) * relativeOnScreen).toInt()

                    // Drawing texts
                    UIScreenBusinessWallet.drawSl(this, sl, leftOffsetBalanceAmountRalative, minHeightScale + ((maxHeightScale - minHeightScale) * relativeOnScreen), scaleHeightBalanceAmount, minWidth, textAlpha)

                    val infoTop = minHeightScale + height_min
                    val heightTextInfo = UIScreenBusinessWallet.heightHeader - UIScreenBusinessWallet.heightHeaderCards - slConvertedBalanceAmountInfo.height
                    val offsetYInfo = offsetY/slConvertedBalanceAmountInfo.height
                    // The label's alpha is the smaller of 255·k and the amount's alpha, so it
                    // shows only in the upper half of the expansion and fades with kCards.
                    UIScreenBusinessWallet.drawSl(this, slConvertedBalanceAmountInfo, leftOffsetBalanceAmountRalative, infoTop + ((heightTextInfo - infoTop) * relativeOnScreen), offsetYInfo, minWidth, (255*k).toInt().coerceAtMost(textAlpha))

                    bitmapConvertedBalanceAmountCurrency?.let { bitmap ->
                        Paints.Rect.set(
                            leftOffsetBalanceAmountCurrency,
                            topBalanceAmountCurrency,
                            leftOffsetBalanceAmountCurrency + scaleWidthBalanceAmountCurrency,
                            topBalanceAmountCurrency + currencyHeight)

                        DrawUtils.DrawImage(this, bitmap, Paints.Rect, false)
                    }
                }
            }

            // drawCards
            val card_width = UIScreenBusinessWallet.widthHeaderCard - d8 - d8
            // A card is its cell width minus d8 on each side, with height 0.628 of that width.
            val width = card_width.toFloat()
            val cardHeight = 0.628f * width

            // Draws the unselected cards; the selected card is skipped here and drawn later so it
            // lies on top.
            listCardDrawers.forEachIndexed { index, cardDrawer ->
                val scroll = scrollCards.scrollX
                if (cardDrawer == cardDrawerSelected) return@forEachIndexed
                val child = linearCards.getChildAt(index)

                // Screen x range of the card's hit View, corrected for horizontal scroll.
                val start = child.left - scroll
                val end = child.right - scroll

                cardDrawer.setK(k, 0f)

                val relativeNoSelected = 1f - k
                // While collapsing (k < 1), each card sinks by f10 + index·f1, so cards further
                // right sit slightly lower.
                val offsetY = (f10 + index*f1)*relativeNoSelected
                // Only cards that overlap the panel's horizontal range are drawn, and none once a
                // card fills the header.
                if (start <= right && end >= 0 && kCards < 1f)
                    cardDrawer.draw(this, width, (child.left + d8).toFloat() - scroll,
                        offsetY + (h - UIScreenBusinessWallet.heightHeaderCards) + (UIScreenBusinessWallet.heightHeaderCards - cardHeight)/2)
            }


            // Panel background under the search bar
            if (shell.componentSearch.isVisible) {
                // While search is visible, fills the panel area above y = 0 with the header
                // colour, covering cards that slide up.
                val height = UIShell.panelHeight
                val rect = Paints.Rect.apply { setWH(0, -height, measuredWidth, height) }
                val paint = Paints.FillPaint.apply { color = colorTarget }
                drawRect(rect, paint)
            }

            // drawSelected
            val nowK = kCards
            val selected = cardDrawerSelected
            if (selected != null) {
                selected.isSearchVisible = searching
                val selectedIndex = listCardDrawers.indexOf(selected)
                // The selected card's position in the row, multiplied by (1 − kCards) so it moves
                // to 0,0 as kCards reaches 1.
                val xScreen = (linearCards.getChildAt(selectedIndex).left + d8).toFloat() - scrollCards.scrollX
                val yScreen = (h - UIScreenBusinessWallet.heightHeaderCards) + (UIScreenBusinessWallet.heightHeaderCards - cardHeight) / 2
                val prevAnimationCurrency: Float? =
                    if (positionPrevious == -1) null else {
                        // A positionPrevious that no longer maps to a drawer is cleared here,
                        // which ends the transition.
                        if (cardDrawerPrevious != null) {
                            selected.setK(relative, nowK, null)
                            selected.draw(this, (measuredWidth - card_width)*nowK + width,
                                xScreen - (xScreen * nowK),
                                yScreen - (yScreen * nowK))

                            animationPreviousCurrency
                        } else {
                            positionPrevious = -1
                            null
                        }
                    }
                selected.setK(relative, nowK, prevAnimationCurrency)
                // Width is card_width + (measuredWidth − card_width)·kCards, which equals
                // measuredWidth at kCards 1 because width equals card_width.
                selected.draw(this, width + (measuredWidth - card_width)*nowK,
                    xScreen - (xScreen*nowK),
                    yScreen - (yScreen*nowK))

                // The denominator is 150 at kCards 0 or 1 and 300 at 0.5, plus decelerateRate.
                // Example: a 16 ms frame advances 16/150 ≈ 0.107 at the ends and 16/300 ≈ 0.053 in
                // the middle.
                val speed = deltaTime * 1f / (300f - abs(kCards - 0.5f) * 2 * 150f + decelerateRate)
                val decelerateStep = 0.125f * deltaTime

                // select dots
                if (listCardDrawers.size > 1) {
                    // Dots appear only with more than one card; the summary card counts as one.
                    val dotSpacing = f12.toFloat()
                    val dotSize = f5.toFloat()
                    // Dots are drawn only inside a window nine spacings wide, centred in the
                    // panel.
                    val visibleWidth = 9f * dotSpacing
                    val dotRadius = dotSize / 2f
                    // Dots fade in with both card expansion and header openness.
                    val dotAlpha = (255*nowK*k).toInt()
                    val dotGrow = f1.toFloat() * 0.8f
                    val count = listCardDrawers.size
                    Paints.RectF.set(0f, 0f, dotSize, dotSize)
                    val dotsLeft = (measuredWidth - visibleWidth) / 2
                    val dotsRight = dotsLeft + visibleWidth
                    val dotsWidth = dotSize + dotGrow + (count - 1) * dotSpacing
                    // Reaches 1 halfway through a swipe transition and is 1 when none is running.
                    val selectAnim = min((prevAnimationCurrency ?: 1f) * 2f, 1f)
                    // true when the dots don't fit into the visible width
                    val fit = visibleWidth < dotsWidth
                    val offsetDots =
                        if (fit) {
                            // When the dots overflow, the strip shifts so the selected dot sits at
                            // the centre, sliding from the previous index. Example: spacing 12,
                            // selected 5, previous 4, selectAnim 0.5 give shift 60 − 6 = 54.
                            val shift = selectedIndex * dotSpacing +
                                    (if (positionPrevious != -1) (positionPrevious - selectedIndex) * dotSpacing * (1f - selectAnim) else 0f)
                            measuredWidth / 2 - shift
                        }
                        else (measuredWidth - dotsWidth) / 2

                    save()
                    translate(offsetDots, h - dotSize - dotSize)
                    save()

                    // others
                    val others = Color.red(0xe6e6e6)
                    val paintSecondary = Paints.FillPaint.apply { color = Color.rgb(others, others, others); alpha = dotAlpha }
                    var dotX = offsetDots
                    for (index in 0 until count) {
                        // Skips the previous and selected dots, which are drawn separately below,
                        // and any dot outside the window.
                        if (positionPrevious != index && selectedIndex != index && dotsLeft <= dotX && dotX <= dotsRight) {
                            val distanceLeft = abs(dotX - dotsLeft)
                            val distanceRight = abs(dotX - dotsRight)
                            // When overflowing, dots within one spacing of a window edge shrink.
                            // Example: 6 px from the edge with a spacing of 12 insets each side by
                            // half the radius.
                            if (fit && distanceLeft < dotSpacing)
                                (Paints.RectF.apply { (dotRadius * (1 - distanceLeft / dotSpacing)).also { set(it, it, dotSize - it, dotSize - it) } }.let { drawRoundRect(it, it.width()/2, it.width()/2, paintSecondary) })
                            else if (fit && distanceRight < dotSpacing)
                                (Paints.RectF.apply { (dotRadius * (1 - distanceRight / dotSpacing)).also { set(it, it, dotSize - it, dotSize - it) } }.let { drawRoundRect(it, it.width()/2, it.width()/2, paintSecondary) })
                            else drawRoundRect(Paints.RectF.apply { set(0f, 0f, dotSize, dotSize) }, dotRadius, dotRadius, paintSecondary)
                        }

                        // The canvas and dotX advance together, so dotX is the dot's position on
                        // the panel for the window test.
                        translate(dotSpacing, 0f)
                        dotX += dotSpacing
                    }
                    restore()

                    // previous (quit)
                    if (positionPrevious != -1) {
                        // The previous dot starts highlighted and enlarged, then returns to the
                        // base grey and size as selectAnim rises.
                        val start = positionPrevious * dotSpacing + offsetDots
                        if (dotsLeft <= start && start <= dotsRight) {
                            val otherRA = 1f - selectAnim
                            val color = (others + (255 - others) * otherRA).toInt()
                            val paint = Paints.FillPaint.apply {
                                this.color = Color.rgb(color, color, color)
                                alpha = dotAlpha
                            }
                            save()
                            translate(positionPrevious * dotSpacing, 0f)
                            val offsetD = dotGrow*otherRA
                            Paints.RectF.set(-offsetD, -offsetD, dotSize + offsetD, dotSize + offsetD)
                            drawRoundRect(Paints.RectF, offsetD + dotRadius, offsetD + dotRadius, paint)
                            restore()
                        }
                    }

                    // selected
                    val selectedOffset = dotSpacing * selectedIndex
                    // The selected dot brightens from the base grey channel to 255 and grows by
                    // dotGrow·selectAnim.
                    val start = offsetDots + selectedOffset
                    if (dotsLeft <= start && start <= dotsRight) {
                        val color = (others + (255 - others) * selectAnim).toInt()
                        val paint = Paints.FillPaint.apply {
                            this.color = Color.rgb(color, color, color)
                            alpha = dotAlpha
                        }
                        save()
                        translate(selectedOffset, 0f)
                        val offsetD = dotGrow*selectAnim
                        Paints.RectF.set(-offsetD, -offsetD, dotSize + offsetD, dotSize + offsetD)
                        drawRoundRect(Paints.RectF, dotRadius + offsetD, dotRadius + offsetD, paint)
                        restore()
                    }

                    restore()
                }

                // Draw animation select/deselect
                if (!payout.hideSelectedCurrency) {
                    // Expands towards 1 while the header is at least partly open; it stops
                    // invalidating once settled.
                    if (kCards < 1f && relative > 0f) {
                        kCards = min(kCards + speed, 1f)
                        decelerateRate += decelerateStep
                        invalidate()
                    }
                    else decelerateRate = 0f
                }
                else {
                    // hide selected currency
                    if (kCards > 0f && relative > 0f) {
                        // Collapses towards 0. Once it hits 0, or the header is collapsed, the
                        // selection and the hide flag are cleared.
                        kCards = max(kCards - speed, 0f)
                        decelerateRate += decelerateStep
                    }
                    else {
                        payout.selectedStoreId = null
                        payout.hideSelectedCurrency = false
                        decelerateRate = 0f
                    }
                    // Keeps redrawing on this path so the cleared selection is drawn on the next
                    // frame.
                    invalidate()
                }

                if (positionPrevious != -1) {
                    // The transition takes about 400 ms of drawn frames, then positionPrevious
                    // returns to -1.
                    animationPreviousCurrency += deltaTime/400f
                    if (animationPreviousCurrency >= 1f) {
                        animationPreviousCurrency = 1f
                        positionPrevious = -1
                    }
                    invalidate()
                }
            }
            else {
                // With no selection every animation state returns to rest.
                kCards = 0f
                decelerateRate = 0f
                positionPrevious = -1
            }

            // --------------------------------------------- Draw relative topbar
            // bitmapTitle
            val alphaTitle = (300 * relativeOnScreen - 45).toInt()
            // Alpha 300·r − 45 shows the title only above r = 0.15 and reaches exactly 255 at r =
            // 1; it is hidden during search.
            if (alphaTitle > 0 && !searching) {
                bitmapTitle.bitmap?.let { bitmap ->
                    val leftOffset = shell.leftIconsOffset
                    val rightOffset = shell.rightIconsOffset

                    val w = (bitmap.width/bitmapTitle.lastSlscale).toInt()
                    val h = (bitmap.height/bitmapTitle.lastSlscale).toInt()
                    // The title is centred but never starts left of the left icons plus d16, and
                    // its width is cut before the right icons.
                    val left = max((measuredWidth - w)/2, leftOffset + d16)
                    // −offsetPanel undoes the canvas shift; the title sits centred in the panel
                    // and slides up by f30·(1 − r) as the header collapses.
                    val top = (-offsetPanel + Display.topPadding + (UIShell.panelHeight - h)/2 - f30.toFloat()*(1f - relativeOnScreen)).toInt()
                    val right = min(w, measuredWidth - rightOffset - left)

                    Paints.Rect.set(left, top, right + left, h + top)
                    DrawUtils.DrawImageXY(c, bitmap, Paints.Rect, true, alphaTitle)
                }
            }

            // menu
            val bitmap = getterMenu.getBitmap()
            // The menu icon fades with collapsing and with card expansion, whichever is stronger.
            val menuAlpha = min(relative, 1f - kCards)
            if (bitmap != null && menuAlpha > 0f) {
                val padding = d10
                // The bounds of viewCurrencies, inset by d10 and shifted up by offsetPanel because
                // the canvas is translated.
                Paints.Rect.set(viewCurrencies.left + padding, (viewCurrencies.top + padding - offsetPanel).toInt(), viewCurrencies.right - padding, (viewCurrencies.bottom - padding - offsetPanel).toInt())
                DrawUtils.DrawImage(c, bitmap, Paints.Rect, false, true, (255*menuAlpha).toInt(), false)
            }

            restore()
        }
    }
    /**
     * Drops the cached balance so the next draw rebuilds it, then rebuilds both card lists from
     * payout.dataPayout. Open stores come first in data order, then closed ones.
     */
    fun resetPayoutData() {
        slConvertedBalanceAmount = null
        bitmapConvertedBalanceAmountCurrency = null
        linearCards.removeAllViews()
        listCardDrawers.clear()
        listClosedStores.clear()

        val jsonPayout = payout.dataPayout
        val listItems = jsonPayout?.createList("id", "items", null) ?: ArrayList()
        val listItemsPlain = ArrayList<DataItemDynamic>()
        listItems.forEach {
            if (!it.getBoolean(false, "isClosed")) {
                listItemsPlain.add(it)
            }
        }
        listItems.forEach {
            val isClosed = it.getBoolean(false, "isClosed")
            if (isClosed) {
                listClosedStores.add(it)
            }
        }

        // Once the user has expanded the closed stores, they stay inline as normal cards after a
        // reset.
        if (!hasClosedCards) {
            listItemsPlain.addAll(listClosedStores)
            listClosedStores.clear()
        }

        listItemsPlain.forEach { addCard(it) }

        // Otherwise one summary card with idClosedCards and the closed count is added last; the
        // swipe wrap and the tap handler expect it at that position.
        if (listClosedStores.isNotEmpty()) {
            addCard(
                DataItemDynamic.Create(CardDrawer.idClosedCards, "CardDrawer_SubtypeClosedCards").apply {
                    setInteger(CardDrawer.idClosedCards, "id")
                    setInteger(listClosedStores.size, "count")
                }
            )
        }

        fixLayout()
        // Redraws so the new cards and the rebuilt balance appear.
        invalidate()
    }

}
