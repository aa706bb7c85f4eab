/*
 * Shows the business wallet: an operation history list under a collapsible header, with a card
 * panel of store balances drawn over it. Construction sizes everything through calcConsts, loads
 * payout options for the current currency and flattens each store's balances into cards.
 * setupListRequest builds the history request from the selected store, currency and dates, and
 * sends it again only when the arguments' hash changes. The list's builder puts the header first,
 * then a filter row, then the history with a date title before each run of items that share a
 * date. Scroll and touch handlers share two flags so that tryScroll can snap the header.
 */
package com.session.wallet.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.Keep
import com.session.core.api.CoreApi
import com.session.core.api.RequestCountries
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitleCenter
import com.session.core.dialog.DialogCalendar
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.formatOrNull
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.json
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.sendAsync
import com.session.core.extensions.setAlphaSafety
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.session.core.utils.ResourceHelper
import com.session.core.utils.scrollheader.DataItemScrollableBottomSpace
import com.session.wallet.ModuleLoader
import com.session.wallet.ui.items.UIItemBusinessWalletHeader
import com.session.wallet.ui.items.UIItemWalletMyOperations
import com.session.wallet.ui.items.UIItemWalletOperation
import com.session.wallet.ui.items.UIPanelCards
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.AppResources
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.min
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Keep
class UIScreenBusinessWallet(context: Context) : BaseScreen(context), IScreenOnKeyBack {

    /**
     * Holds the item registrations and mutable layout sizes shared by every instance; calcConsts
     * overwrites the sizes.
     */
    companion object {
        const val SubtypeKicksMyOperations = "SubtypeKicksMyOperations"
        const val ActionKicksCalendarFrom = "ActionKicksCalendarFrom"
        const val ActionKicksClearFrom = "ActionKicksClearFrom"
        const val ActionKicksCalendarTo = "ActionKicksCalendarTo"
        const val ActionKicksClearTo = "ActionKicksClearTo"
        const val ActionKicksWithDates = "ActionKicksWithDates"

        /**
         * Runs once when the companion loads, mapping both history request names to operation
         * cells and the filter row subtype to its own cell.
         */
        init {
            ListVisualizer.Register(api.marketApi.historyAll.name) { UIItemWalletOperation(it) }
            ListVisualizer.Register(api.marketApi.history.name) { UIItemWalletOperation(it) }
            ListVisualizer.Register(SubtypeKicksMyOperations) { UIItemWalletMyOperations(it) }
        }

        /**
         * Backed by ModuleLoader, so any other reader of ModuleLoader.currencyData sees the same
         * selection.
         */
        var currencyData: DataResultDynamic.DataItemDynamic?
            get() = ModuleLoader.currencyData
            set(value) { ModuleLoader.currencyData = value }


        var PaddingButton = 0f

        var XButtonOne = 0f
        var XButtonTwo = 0f
        var XButtonCenter = 0f
        var WidthButton = 0f


        var SizeImageUser = 0
        const val FactorMaxWidthMax = 0.669f
        const val FactorMaxWidthMin = 0.550f
        /**
         * Header height as a fraction of the screen width, applied in calcConsts.
         */
        const val AspectCard = 0.628f

        var heightHeaderMin = Dimens.d50
        var amountHeightMin2 = 0f
        var amountHeightMin = 0f
        var amountHeightMax = 0f

        var headerUnit = Dimens.d50

        var HeightHeaderMax = Dimens.d50
        var widthHeader = Dimens.d250

        var heightHeader = Dimens.d250
        var heightHeaderCards = Dimens.d250
        var widthHeaderCard = Dimens.d250
        var factorCurrencyCard = 0.5f

        var factorCurrencyMax = 0f


        val interpolator = AccelerateDecelerateInterpolator()

        /**
         * Acts only when the first item is at the top and the header is not fully scrolled out. A
         * downward scroll collapses the header completely, and an upward scroll reopens it. The
         * last argument is 125 when at least half the header height remains to travel, and 300
         * otherwise.
         */
        internal fun tryScroll(
            recycle: UISessionRequestRecycle,
            isBottomDirection: Ref.BooleanRef
        ) {
            if (recycle.firstVisibleIndex == 0) {
                if (recycle.topOffsetForFirstVisible > -HeightHeaderMax) {
                    // This is the part of the header still visible. For example, with
                    // HeightHeaderMax 400 and an offset of -100, visibleHeader is 300,
                    // which is at least 200, so the snap takes 125 instead of 300.
                    val visibleHeader = recycle.topOffsetForFirstVisible + HeightHeaderMax
                    val halfHeader = HeightHeaderMax / 2
                    if (isBottomDirection.element) {
                        recycle.scrollToPositionWithOffsetAndDuration(
                            0,
                            -HeightHeaderMax, if (visibleHeader >= halfHeader) 125f else 300f
                        )
                    } else {
                        // An offset of 0 means the header is already fully open, so no scroll is
                        // issued.
                        if (recycle.topOffsetForFirstVisible != 0) {
                            val hiddenHeader = HeightHeaderMax - visibleHeader
                            recycle.scrollToPositionWithOffsetAndDuration(
                                0,
                                0, if (hiddenHeader >= halfHeader) 125f else 300f
                            )
                        }
                    }
                }
            }
        }

        /**
         * Every header and button size is derived from the screen width. It must run before
         * HeightHeader is read. For example, at width 1080: header 678, headerUnit 123,
         * cards height 433, card width 507.
         */
        fun calcConsts() {
            widthHeader = AppResources.w.toInt()
            val tmpAspect = (widthHeader * AspectCard).toInt()
            // With the minimum at 0, HeightHeaderMax equals heightHeader.
            heightHeaderMin = 0
            headerUnit = (tmpAspect / 5.5f).toInt()
            heightHeader = tmpAspect
            HeightHeaderMax = (heightHeader - heightHeaderMin)

            heightHeaderCards = (heightHeader * 3.2f / 5).toInt()

            widthHeaderCard = (heightHeaderCards * 8.2f / 7).toInt()

            SizeImageUser = heightHeader / 2 - Dimens.d48

            amountHeightMin = headerUnit * 0.6f      // оптимальная высота счетов валют
            amountHeightMin2 = headerUnit * 0.7f
            amountHeightMax = headerUnit * 1.25f     // максимальная высота счетов валют

            val pad = Dimens.f20
            // Each button gets half the width left after the margins, capped at Dimens.f140;
            // PaddingButton then centres the pair with pad between them.
            WidthButton = min((widthHeader - Dimens.f60 - pad) / 2, Dimens.f140)
            PaddingButton = (widthHeader - WidthButton - WidthButton - pad) / 2

            XButtonCenter = (widthHeader - WidthButton) / 2f
            XButtonOne = PaddingButton
            // XButtonOne plus WidthButton equals (widthHeader - pad) / 2, so the gap between the
            // two buttons is exactly pad.
            XButtonTwo = (widthHeader + pad) / 2f


        }

        /**
         * Draws at scaleBy, shrinking further so the drawn width fits maxAcceptedWidth, and
         * returns the scale used. When isLeft is false it shifts right by the width lost to
         * shrinking, so the right edge stays put. For example, width 200, scaleBy 1 and max 150
         * give a scale of 0.75 and a shift of 50. save and restore keep the transform from leaking
         * out, and the alpha is restored after drawing.
         */
        fun drawSl(
            canvas: Canvas,
            sl: StaticLayoutWrapper,
            startX: Float,
            startY: Float,
            scaleBy: Float,
            maxAcceptedWidth: Float,
            AlphaSL: Int,
            isLeft: Boolean = true
        ): Float {
            canvas.save()
            var factor = maxAcceptedWidth / (sl.width * scaleBy)
            if (factor > 1) factor = 1f
            val scale = scaleBy * factor
            val offsetStart = sl.width * (scaleBy - scale)
            canvas.translate(startX + if (isLeft) 0f else offsetStart, startY + 0f)
            canvas.scale(scale, scale)
            setAlphaSafety(sl, AlphaSL)
            sl.draw(canvas)
            restoreAlpha(sl)
            canvas.restore()
            return scale
        }
        /**
         * Computes the same scale as drawSl without drawing.
         */
        fun calcScale(
            sl: StaticLayoutWrapper,
            scaleByFactor: Float,
            maxAcceptedWidth: Float
        ): Float {
            val factor = maxAcceptedWidth / (sl.width * scaleByFactor)
            return scaleByFactor * if (factor > 1) 1f else factor
        }
        /**
         * A store with no balances stays a single item. Otherwise each balance becomes an item and
         * receives the store's id, name, isClosed flag and logo, so that every card can stand on
         * its own.
         */
        fun getListOfStores(data: DataResultDynamic): List<DataResultDynamic.DataItemDynamic> {
            val list = ArrayList<DataResultDynamic.DataItemDynamic>()
            for (s in data.createList("id", "items", null)) {
                if (s.getItemsArray("currencyId", null, false, "balances", "{index}").isEmpty()) {
                    list.add(s)
                } else {
                    val b = s.getBoolean(false, "isClosed")
                    s.getItemsArray("currencyId", null, false, "balances", "{index}").forEach {
                        it.setInteger(s.getInteger(null, "id"),"id")
                        it.setString(s.getString(null, "name"), "name")
                        it.setBoolean(b, "isClosed")
                        it.setString(s.getString(null, "logo")?.replace("comimg", "com/img"), "logo")
                        list.add(it) }
                }
            }
            // Sorting happens only when the first item has a converted amount; otherwise the
            // stores keep their order.
            if (list.firstOrNull()?.getDouble(null, "convertedBalanceAmount") != null)
                return list.sortedWith(BalanceComparator())
            return list
        }



        /**
         * The returned getter hands back whatever ResourceHelper.getBitmapOrDownload returns and
         * forwards any loaded bitmap to the callback.
         */
        fun createResourceGetter(svgScale: Double, svgColor: Int?): (
            String,
            (Bitmap?) -> Unit
        ) -> Bitmap? = { source, callback ->
            ResourceHelper.getBitmapOrDownload(source, svgScale, svgColor) {
                callback.invoke(it)
            }
        }

        /**
         * Renders the currency symbol as white text at size 40 and caches it under PayoutCurrency_
         * plus the code, so it is drawn again only after eviction from the cache. Both sides are
         * at least Dimens.d5, because createBitmap rejects zero sizes.
         */
        fun createCurrencyBitmap(th: String): Bitmap {
            val id = "PayoutCurrency_$th"
            val bitmap = ImageLoader.getBitmapFromMemCache(id)
            if (bitmap != null) return bitmap

            val sl = Paints.GetSL(
                th.currencySymbol(40, 0xffffffff.toInt()),
                "OpenSans-Regular.ttf", 40, 0xffffffff.toInt())
            val b = Bitmap.createBitmap(sl.getMaxLineWidth().toInt().coerceAtLeast(Dimens.d5), sl.height.coerceAtLeast(Dimens.d5), Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            sl.draw(c)
            ImageLoader.addBitmapToMemoryCache(id, b)
            return b
        }
    }

    /**
     * Holds only the balance items that have a balanceAmount; initPayoutOptions rebuilds it.
     */
    var dataPayout: DataResultDynamic? = null
    /**
     * The setters of these three fields call setupListRequest only when the value actually
     * changes.
     */
    var hideSelectedCurrency: Boolean = false
        set(value) {
            val internalUpdate = value != field
            field = value
            if (internalUpdate) setupListRequest()
        }

    var selectedStoreCurrencyId: Int? = null
        set(value) {
            val internalUpdate = value != field
            field = value
            if (internalUpdate) setupListRequest()
        }

    var selectedStoreId: Int? = null
        set(value) {
            val internalUpdate = value != field
            field = value
            if (internalUpdate) setupListRequest()
        }

    /**
     * date1 is the start of the range and date2 the end; either can be null.
     */
    private var date1: Date? = null
    private var date2: Date? = null

    private var withDates = false

    /**
     * Request dates use a numeric form. Cell titles leave out the year for dates in the current
     * year and include it otherwise.
     */
    private val formatterRequest = SimpleDateFormat("yyyy-MM-dd")
    private val formatterCellMin = SimpleDateFormat("dd MMMM")
    private val formatterCellMax = SimpleDateFormat("dd MMMM yyyy")

    /**
     * The header always goes at index 0, ahead of the filter row.
     */
    private fun addHeader(list: ArrayList<Any>) {
        list.add(0, dataHeader)
    }

    @SuppressLint("ClickableViewAccessibility")
    val listView = UISessionRequestRecycle(context).also {
        // Starts as true, so a release before any scroll collapses the header.
        val isBottomDirection = Ref.BooleanRef().also { b -> b.element = true }
        val isTouched = Ref.BooleanRef()
        it.recycleView.addOnScrollListener(ScrollListener(isBottomDirection, this, isTouched, it))
        // A move sets isTouched so the idle callback holds off. Release or cancel snaps the header
        // and clears the flag. Returning false lets the RecyclerView still scroll.
        it.recycleView.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                isTouched.element = true
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                tryScroll(it, isBottomDirection)
                isTouched.element = false
            }
            false
        }

        // Produces the header, then a filter row carrying the date strings and withDates, then
        // history items. A centred date title is inserted whenever an item's date text differs
        // from the previous title.
        it.setCustomGetListFunction { pr, args ->
            val tmp = ArrayList<Any>()
            tmp.add(
                DataResultDynamic.DataItemDynamic.Create(
                    0,
                    SubtypeKicksMyOperations
                ).let { item ->
                    item.setString(date1?.let { date -> formatterRequest.formatOrNull(date) },"dateFrom")
                    item.setString(date2?.let { date -> formatterRequest.formatOrNull(date) },"dateTo")
                    item.setBoolean(withDates,"withDates")
                    item
                }
            )

            var tmpDate = ""
            val cal = Calendar.getInstance()
            val currentYear = cal.get(Calendar.YEAR)
            pr.getList(*args)?.forEach { v ->
                val d = (v as? DataResultDynamic)?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")
                val strDate = if (d != null) {
                    cal.timeInMillis = d.time
                    when (cal.get(Calendar.YEAR) == currentYear) {
                        true -> formatterCellMin
                        else -> formatterCellMax
                    }.format(d)
                } else (v as? DataResultDynamic)?.getString(null, "date")

                // Items without a date get no title and leave tmpDate unchanged, so consecutive
                // same-day items share one title.
                if (strDate != null && strDate != tmpDate) {

                    tmpDate = strDate
                    tmp.add(DataItemTitleCenter(CharsStyler.simple(tmpDate, 14, 0xff999999.toInt()), 0xfff5faff.toInt(), Dimens.d25, false, 14))
                }
                tmp.add(v)
            }
            addHeader(tmp)
            DataItemScrollableBottomSpace.replaceEmptyView(tmp)
            tmp
        }

        // A start later than the current end moves the end to the same day, so date1 never passes
        // date2.
        it.setActionListener(ActionKicksCalendarFrom) { _, _, _ ->
            DialogCalendar(context).also { calendar ->
                date1?.let { date -> calendar.setDate(date) }
                calendar.setCallback { date ->
                    val reqUpdate = date2 != null && date2!! < date
                    if (reqUpdate) {
                        date2 = date
                    }
                    date1 = date

                    setupListRequest()
                }
                calendar.show()
            }
        }
        // The filter stays on while an end date remains.
        it.setActionListener(ActionKicksClearFrom) { _, _, _ ->
            date1 = null
            if (date2 == null) withDates = false
            setupListRequest()
        }

        // An end before the start becomes the start, so the range never inverts.
        it.setActionListener(ActionKicksCalendarTo) { _, _, _ ->
            DialogCalendar(context).also { calendar ->
                (date2 ?: date1)?.let { date -> calendar.setDate(date) }
                calendar.setCallback { date ->
                    val reqUpdate = date1 != null && date < date1!!
                    date2 = if (reqUpdate) {
                        date1
                    } else date
                    setupListRequest()
                }
                calendar.show()
            }
        }
        it.setActionListener(ActionKicksClearTo) { _, _, _ ->
            date2 = null
            if (date1 == null) withDates = false
            setupListRequest()
        }

        // Turning the filter off also clears both dates. When the request arguments are unchanged,
        // no request goes out, so the adapter is reloaded to redraw the filter row.
        it.setActionListener(ActionKicksWithDates) { _, _, _ ->
            if (withDates) {
                withDates = false
                date1 = null
                date2 = null
            } else withDates = true
            if (!setupListRequest()) {
                it.reloadAdapter()
            }
        }
    }

    private fun getStrDateFrom(): String? {
        return date1?.let { DateFormats.Year_Month_Day.formatOrNull(it) }
    }

    private fun getStrDateTo(): String? {
        return date2?.let { DateFormats.Year_Month_Day.formatOrNull(it) }
    }

    /**
     * The arguments of the last sent request, compared by hash.
     */
    private var lastArgs: Array<Any?> = Request.EmptyArgs
    /**
     * With no store selected, it requests history across all stores for the date range. Otherwise
     * it requests that store's history for the selected currency. Returns true only when the
     * arguments' hash changed and a request was sent.
     */
    private fun setupListRequest(): Boolean {

        if (selectedStoreId == null) {

            val new = Args(
                getStrDateFrom(),getStrDateTo()
            )

            if (FormHashCalculator.Get(*lastArgs) != FormHashCalculator.Get(*new)) {
                lastArgs = new
                listView.setData(api.marketApi.historyAll, *new)
                listView.requestUpdate()
                return true
            }
        } else {

            val new = Args(
                selectedStoreId, selectedStoreCurrencyId, getStrDateFrom(), getStrDateTo()
            )

            if (FormHashCalculator.Get(*lastArgs) != FormHashCalculator.Get(*new)) {
                lastArgs = new
                listView.setData(api.marketApi.history, *new)
                listView.requestUpdate()
                return true
            }
        }
        return false
    }


    private val dataHeader: UIItemBusinessWalletHeader
    private val panelCards: UIPanelCards

    /**
     * calcConsts must run before heightHeader sets the progress offset. panelCards is added after
     * listView so that it draws on top.
     */
    init {
        setBackgroundColor(0xffffffff.toInt())
        calcConsts()

        addView(listView, LPR.create().marginTop(getOffset(TopLayout.Panel)).get())

        listView.setProgressViewOffset(heightHeader)
        dataHeader = UIItemBusinessWalletHeader(context)
        panelCards = UIPanelCards(context, this)
        addView(panelCards, LPR.create().get())

        ModuleLoader.checkCurrency()

        initPayoutOptions()

        // refresh the currency dictionary, then reload payout options if the currency changed
        launch {
            PairRequest("RequestUIScreenPayoutV3", CoreApi.currencyDictionary, RequestCountries, fullLoadFirst = false).sendAsync(Request.EmptyArgs, Args(Language.code())).await()
            if (ModuleLoader.checkCurrency())
                initPayoutOptions()
        }
    }

    /**
     * Requests payout options for the current currency id, or null when there is none. Each result
     * refills dataPayout, re-checks the history request and resets the card panel.
     */
    internal fun initPayoutOptions() {
        setRequest(api.personalStorePayoutApi.payoutOptions, Request.Args(
            currencyData?.getInteger(null, "id")
        )) { data ->
            dataPayout = DataResultDynamic(json().array("items").addAll(getListOfStores(data).filter { s -> s.getDouble(null, "balanceAmount") != null }.map { it.bodyJson }).toString())
            setupListRequest()
            panelCards.resetPayoutData()
        }.setShowCacheUntilProgress(true).setTransparentProgress().setEveryAttachFirst(true)
    }

    /**
     * Back first scrolls the list to the top. At the top with a store selected, it sets
     * hideSelectedCurrency and consumes the press; only with no store does back go through.
     */
    override fun isBlockBack(): Boolean {
        if (listView.firstVisibleIndex == 0 && listView.topOffsetForFirstVisible == 0) {
            if (selectedStoreId != null) {
                hideSelectedCurrency = true
                refreshPanelCards()
                return true
            }
            return false
        } else{
            listView.scrollToPositionWithOffsetAndDuration(0, 0, 20f)
            return true
        }
    }

    /**
     * Refreshes the list every time the screen is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    fun refreshPanelCards() {
        panelCards.invalidate()
    }

    /**
     * Reloads payout options only when a different currency is picked.
     */
    fun showDialogCurrency() {
        CoreApi.showDialogRequestCurrencyV2(context) {
            if (currencyData != it) {
                currencyData = it
                initPayoutOptions()
            }
        }
    }

    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay? get() {
        return "wallet".overlayByAppData()
    }

    override fun getTitle(): CharSequence { return "" }

    override fun getScreenTopLayout(): TopLayout { return TopLayout.Top }

    override fun getInAppUrl(): String  {  return "/business/wallet/history"  }

    override fun getIcons(): ArrayList<DataShellIcon>? { return null }
}
