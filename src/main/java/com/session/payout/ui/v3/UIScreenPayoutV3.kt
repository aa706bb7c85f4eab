/*
 * Shows a payout history list with a collapsing header and a floating card panel, filtered by
 * currency, date range and search query. initPayoutOptions loads payout options for the current
 * module currency, and its callback calls setupListRequest. setupListRequest turns the currency,
 * dates and query into request arguments and reloads the list only when their hash changes. The
 * custom list function wraps the history rows with a date-filter row, per-day titles, an empty
 * placeholder and the header. Scroll and touch listeners snap the header open or shut and redraw
 * the cards. Layout sizes live in the shared companion and are filled by calcConsts from the
 * screen width before any view uses them.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.session.core.api.CoreApi
import com.session.core.api.RequestDynamic
import com.session.core.components.SimpleRequestComponentScreen
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitleCenter
import com.session.core.dialog.DialogCalendar
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.formatOrNull
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.DateFormats
import com.session.core.utils.scrollheader.DataItemScrollableBottomSpace
import com.session.payout.ModuleLoader
import com.session.payout.api.PayoutApi
import com.garraria.AppResources
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Payout screen that also consumes the back key and receives search and advanced filter callbacks
 * from the shell.
 */
@SuppressLint("ResourceType")
@Keep
class UIScreenPayoutV3(context: Context) : BaseScreen(context), IScreenOnKeyBack, IScreenFilter,
    IScreenFilterAdvanced {
    /**
     * Sizes here are static and shared by every instance; calcConsts overwrites them each time a
     * screen is constructed.
     */
    companion object {
        /**
         * Action names that list rows fire; init binds each one through listView.setActionListener
         * to a change of date1, date2 or withDates.
         */
        const val ActionKicksWithDates = "ActionKicksWithDates"
        const val ActionKicksCalendarFrom = "ActionKicksCalendarFrom"
        const val ActionKicksCalendarTo = "ActionKicksCalendarTo"
        const val ActionKicksClearFrom = "ActionKicksClearFrom"
        const val ActionKicksClearTo = "ActionKicksClearTo"

        /**
         * Subtype of the date-filter row that the list function always puts first among the data
         * rows; it is mapped to UIItemPayoutHistoryDates below.
         */
        const val SubtypePayoutHistoryDates = "SubtypePayoutHistoryDates"

        @JvmField
        val interpolator = AccelerateDecelerateInterpolator()

        const val FactorMaxWidthMin = 0.6f
        const val FactorMaxWidthMax = 0.669f

        /**
         * Header height is the screen width times this ratio, so 1080 gives 678.
         */
        const val AspectCard = 0.628f

        /**
         * calcConsts resets this to 0, which makes heightHeaderMax equal to heightHeader.
         */
        var heightHeaderMin = Dimens.d50

        var headerUnit = heightHeaderMin

        var heightHeaderMax = heightHeaderMin

        var widthHeader = Dimens.d250

        var heightHeader = widthHeader

        var heightHeaderCards = heightHeader

        var widthHeaderCard = heightHeaderCards

        var sizeImageUser = 0

        var amountHeightMax = 0.0f

        var amountHeightMin = 0.0f

        var amountHeightMin2 = 0.0f

        var widthButton = 0.0f

        var paddingButton = 0.0f

        var xButtonCenter = 0.0f

        var xButtonOne = 0.0f

        var xButtonTwo = 0.0f


        var factorCurrencyMax = 0.0f

        var factorCurrencyCard = 0.5f

        /**
         * Runs once when the companion loads, so rows of the history request type and of the date
         * subtype get their item views before any list renders them.
         */
        init {
            ListVisualizer.Register(
                PayoutApi.history.name
            ) { itemContext -> UIItemPayoutOperation(itemContext) }
            ListVisualizer.Register(
                SubtypePayoutHistoryDates
            ) { itemContext -> UIItemPayoutHistoryDates(itemContext) }
        }

        /**
         * Example with a screen width of 1080: heightHeader is 678, headerUnit is 123,
         * heightHeaderMax is 678, heightHeaderCards is 433 and widthHeaderCard is 507.
         */
        fun calcConsts() {
            widthHeader = AppResources.w.toInt()
            heightHeader = (widthHeader * AspectCard).toInt()
            heightHeaderMin = 0
            headerUnit = (heightHeader / 5.5f).toInt()
            heightHeaderMax = heightHeader - heightHeaderMin
            heightHeaderCards = (heightHeader * 3.2f / 5).toInt()
            widthHeaderCard = (heightHeaderCards * 8.2f / 7).toInt()
            // The user image takes half the header height minus a fixed margin.
            sizeImageUser = heightHeader / 2 - Dimens.d48
            amountHeightMin = headerUnit * FactorMaxWidthMin
            amountHeightMin2 = headerUnit * 0.7f
            amountHeightMax = headerUnit * 1.25f
            val paddingPercentage = Dimens.f20
            val maxWidthButtons = Dimens.f140
            val twoPadding = paddingPercentage + Dimens.f60
            // The two buttons sit centred with a paddingPercentage gap between them; for instance,
            // widthHeader 1000, paddingPercentage 40 and widthButton 300 give paddingButton 180,
            // so button one spans 180 to 480 and xButtonTwo is 520, leaving the 40 gap.
            widthButton = minOf((widthHeader - twoPadding) / 2, maxWidthButtons)
            paddingButton = (widthHeader - widthButton - widthButton - paddingPercentage) / 2
            xButtonCenter = (widthHeader - widthButton) / 2.0f
            xButtonOne = paddingButton
            xButtonTwo = (widthHeader + paddingPercentage) / 2.0f
        }

        /**
         * Shrinks base so that sl.width times the result fits maxWidth, and never grows it past
         * base: width 200, base 1.5 and maxWidth 240 give 240/300 = 0.8 and return 1.2, while
         * maxWidth 400 returns 1.5.
         */
        fun calcScale(sl: StaticLayoutWrapper, base: Float, maxWidth: Float): Float {
            val maxWidthFactor = maxWidth / (sl.width * base)
            val finalFactor = if (maxWidthFactor > 1) 1f else maxWidthFactor
            return finalFactor * base
        }

        /**
         * Returns a white currency-symbol bitmap cached in the ImageLoader memory cache under a
         * per-currency key, drawing it only on a cache miss; both sides are at least Dimens.d5
         * because Bitmap.createBitmap rejects zero sizes.
         */
        fun createCurrencyBitmap(th: String): Bitmap {
            val key = "PayoutCurrency_$th"
            var bmp = ImageLoader.getBitmapFromMemCache(key)
            if (bmp != null) {
                return bmp
            } else {
                val title = th.currencySymbol(40, Color.WHITE)
                val sl = Paints.GetSL(title, "OpenSans-Regular.ttf", 40, Color.WHITE)
                bmp = Bitmap.createBitmap(
                    maxOf(sl.getMaxLineWidth().toInt(), Dimens.d5),
                    maxOf(sl.height, Dimens.d5),
                    Bitmap.Config.ARGB_8888
                )
                sl.draw(Canvas(bmp!!))
                ImageLoader.addBitmapToMemoryCache(key, bmp)
            }
            return bmp
        }

        /**
         * Only the horizontal scale is reduced to fit maxWidth, while the vertical scale stays at
         * scale. With alignLeft false, the text shifts right by the width it lost, so its right
         * edge stays put: width 200, scale 1 and maxWidth 150 give factor 0.75 and a shift of 50,
         * so the text spans x+50 to x+200. The returned factor tells callers the horizontal scale
         * actually used.
         */
        fun drawSl(
            canvas: Canvas,
            sl: StaticLayoutWrapper,
            x: Float,
            y: Float,
            scale: Float,
            maxWidth: Float,
            alpha: Int,
            alignLeft: Boolean = true
        ): Float {
            canvas.save()
            val maxWidthFactor = maxWidth / (sl.width * scale)
            var finalFactor = scale * if (maxWidthFactor > 1) 1f else maxWidthFactor

            val delta = scale - finalFactor
            val f = delta * sl.width
            canvas.translate(x + if (alignLeft) 0f else f, y + 0)
            canvas.scale(finalFactor, scale)
            // The layout's alpha is restored after drawing, so later draws of the same layout are
            // unaffected, and save/restore keeps the translate and scale off the caller's canvas.
            sl.setAlphaSafety(alpha)
            sl.draw(canvas)
            sl.restoreAlpha()
            canvas.restore()
            return finalFactor
        }
    }

    /**
     * Only a real change reloads the list and tells the card panel, so assigning the same value
     * again does nothing.
     */
    var selectedCurrency: Int? = null
        set(selectedCurrency) {
            val changed = field != selectedCurrency
            field = selectedCurrency
            if (changed) {
                setupListRequest()
                panelCards.onSelectedCurrencyChanged()
            }
        }
    /**
     * When true, the request sends a null currency while selectedCurrency itself is kept;
     * isBlockBack sets it.
     */
    var hideSelectedCurrency = false

        set(hideSelectedCurrency) {
            val changed = field != hideSelectedCurrency
            field = hideSelectedCurrency
            if (changed) {
                setupListRequest()
            }
        }
    /**
     * Whether the date-filter row is expanded; it is not part of the request arguments.
     */
    private var withDates: Boolean = false
    var dataPayout: DataResultDynamic? = null
    private var query: String? = null
    private var date1: Date? = null
    private var date2: Date? = null
    /**
     * formatterRequest fills dateFrom and dateTo on the filter row; the two cell formatters build
     * day titles, leaving out the year for dates in the current year.
     */
    private val formatterRequest = SimpleDateFormat("yyyy-MM-dd")
    private val formatterCellMin = SimpleDateFormat("dd MMMM")
    private val formatterCellMax = SimpleDateFormat("dd MMMM yyyy")

    /**
     * Payout-options request; it is replaced on every initPayoutOptions call and reissued on
     * swipe-to-refresh.
     */
    private var componentRequest: SimpleRequestComponentScreen<DataResultDynamic>? = null

    /**
     * Arguments of the last issued history request; setupListRequest compares its hash with the
     * new one to skip duplicate loads.
     */
    private var lastArgs: Array<out Any?> = Request.EmptyArgs

    @SuppressLint("ClickableViewAccessibility")
    @JvmField
    val listView: UISessionRequestRecycle = UISessionRequestRecycle(context)

    private val dataHeader: UIItemPayoutHeader
    private val panelCards: UIPanelCards

    /**
     * Posted with a delay by setFilter, so typing triggers one reload after a pause.
     */
    private val runnableSearch = Runnable { setupListRequest() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    /**
     * The date filter collapses on detach only if no date is chosen, so a set range is still shown
     * when the screen comes back.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (date1 == null && date2 == null) {
            withDates = false
        }
    }

    /**
     * The header must stay at index 0, because tryScroll and isBlockBack read index 0 with its top
     * offset as the header position.
     */
    private fun addHeader(list: ArrayList<Any>) {
        list.add(0, dataHeader)
    }

    /**
     * Null when the date is unset or formatOrNull fails, which leaves that bound out of the
     * request.
     */
    private val strDateFrom: String? get() = date1?.let { DateFormats.Year_Month_Day.formatOrNull(it) }
    private val strDateTo: String? get() = date2?.let { DateFormats.Year_Month_Day.formatOrNull(it) }

    /**
     * Loads payout options for the current currency id; the callback stores the result, reloads
     * history if the arguments changed and clears the card panel's payout data. It runs from init
     * and again after a currency change.
     */
    private fun initPayoutOptions() {
        componentRequest = setRequest(
            this,
            api.payoutApi.payoutOptions,
            Request.Args(ModuleLoader.currencyData?.getInteger(null, "id"))
        ) {
            dataPayout = it
            setupListRequest()
            panelCards.cleanPayoutData()
        }.apply {
            setShowCacheUntilProgress(true).setEveryAttachFirst(true).setTransparentProgress()
        }
    }

    // Snaps the header to fully collapsed or fully expanded once the list stops near the top.
    private fun tryScroll(
        recycle: UISessionRequestRecycle,
        isBottomDirection: Ref.BooleanRef
    ) {
        // The header spans offsets 0 (expanded) to -heightHeaderMax (collapsed). For example, with
        // heightHeaderMax 678 and an offset of -100, visibleHeader is 578, which is at least half,
        // so collapsing takes 125 instead of 300.
        if (recycle.firstVisibleIndex == 0) {
            if (recycle.topOffsetForFirstVisible > -heightHeaderMax) {
                if (isBottomDirection.element) {
                    val visibleHeader = recycle.topOffsetForFirstVisible + heightHeaderMax
                    recycle.scrollToPositionWithOffsetAndDuration(
                        0,
                        -heightHeaderMax,
                        if (visibleHeader >= (heightHeaderMax / 2)) 125f else 300f
                    )
                } else if (recycle.topOffsetForFirstVisible != 0) {
                    // Here heightHeaderMax - visibleHeader equals the hidden part of the header.
                    // A hidden part of at least half expands in 125, otherwise in 300.
                    val visibleHeader = heightHeaderMax + recycle.topOffsetForFirstVisible
                    recycle.scrollToPositionWithOffsetAndDuration(
                        0, 0, if (heightHeaderMax - visibleHeader >= (heightHeaderMax / 2)) 125f else 300f
                    )
                }
            }
        }
    }

    /**
     * Order matters: calcConsts runs before heightHeader feeds setProgressViewOffset, and listView
     * is added before panelCards, so the cards draw over the list.
     */
    init {
        listView.setAsyncAdapter(true)
        // Mutable flags shared by the scroll and touch listeners; direction starts as downward, so
        // an early snap collapses.
        val isBottomDirection = Ref.BooleanRef()
        val isTouched = Ref.BooleanRef()
        isBottomDirection.element = true
        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Snaps only when scrolling settles without a finger down; a release is handled by
                // the touch listener instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTouched.element) {
                    tryScroll(listView, isBottomDirection)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy means the content moved up, which tryScroll treats as a reason to
                // collapse the header.
                isBottomDirection.element = dy > 0
                refreshPanelCards()
            }
        })
        // Returning false leaves the event to the RecyclerView, so scrolling still works; the
        // listener only tracks the drag and snaps on release or cancel.
        listView.recycleView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    isTouched.element = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    tryScroll(listView, isBottomDirection)
                    isTouched.element = false
                }
            }
            false
        }
        // Builds the rows: the date-filter row, then history rows with a centred day title added
        // whenever the label differs from the one before, then an optional empty placeholder; the
        // header goes in last at index 0. For instance, three current-year rows dated 3 Mar, 3 Mar
        // and 1 Feb give a "03 March" title, two rows, a "01 February" title and one row.
        listView.setCustomGetListFunction { request, args ->
            val list = ArrayList<Any>()

            val item = DataResultDynamic.DataItemDynamic.Create(0, SubtypePayoutHistoryDates)
            item.setString(date1?.let { formatterRequest.formatOrNull(it) }, "dateFrom")
            item.setString(date2?.let { formatterRequest.formatOrNull(it) }, "dateTo")
            item.setBoolean(withDates, "withDates")
            list.add(item)
            request.getList(*args)?.let {
                val calendar = Calendar.getInstance()

                val year = calendar.get(Calendar.YEAR)
                var previousDate = ""
                it.forEach {
                    val item = it as? DataResultDynamic
                    // If the date cannot be parsed with this pattern, the raw "date" string is
                    // used as the label.
                    var isoDate = item?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")?.let {
                        calendar.time = it
                        return@let (if (calendar.get(Calendar.YEAR) == year) {
                            formatterCellMin
                        } else {
                            formatterCellMax
                        }).format(it)
                    }
                    if (isoDate == null) {
                        isoDate = item?.getString(null, "date")
                    }
                    // Only the previous label is compared, so equal dates that are not adjacent
                    // each get their own title.
                    if (isoDate != null && previousDate != isoDate) {
                        previousDate = isoDate
                        list.add(
                            DataItemTitleCenter(
                                CharsStyler.simple(
                                    previousDate, 14, 0xFF999999.toInt()
                                ), 0xFFF5FAFF.toInt(), Dimens.d25, false, 14
                            )
                        )
                    }
                    list.add(it)
                }
                // The empty placeholder appears only with no search query and a cached empty
                // result for these arguments, so nothing is shown before the first load.
                if (query == null && request is RequestDynamic) {
                    if (request.hasCache(*args) && it.isEmpty()) {
                        list.add(DataItemPayoutEmpty())
                    }
                }
            }
            addHeader(list)
            DataItemScrollableBottomSpace.replaceEmptyView(list)
            list
        }
        // A from-date later than the current to-date pulls the to-date along, keeping from ≤ to;
        // with to 10 May, picking 15 May sets both to 15 May.
        listView.setActionListener(ActionKicksCalendarFrom) { _, _, _ ->
            val d = DialogCalendar(context)
            if (date1 != null) {
                d.setDate(date1!!)
            }
            d.setCallback {
                if (date2 != null && date2!! < it) {
                    date2 = it
                }
                date1 = it
                setupListRequest()
            }
            d.show()
        }
        // Clearing one bound collapses the filter only when the other bound is also empty.
        listView.setActionListener(ActionKicksClearFrom) { _, _, _ ->
            date1 = null
            if (date2 == null) {
                withDates = false
            }
            setupListRequest()
        }
        // Opens on the to-date, else on the from-date; a to-date before the from-date is clamped,
        // so from 10 May and a pick of 5 May give to 10 May.
        listView.setActionListener(ActionKicksCalendarTo) { _, _, _ ->
            val d = DialogCalendar(context)
            if (date2 != null) {
                d.setDate(date2!!)
            } else if (date1 != null) {
                d.setDate(date1!!)
            }
            d.setCallback {
                if (date1 != null && it < date1!!) {
                    date2 = date1
                } else {
                    date2 = it
                }
                setupListRequest()
            }
            d.show()
        }
        listView.setActionListener(ActionKicksClearTo) { _, _, _ ->
            date2 = null
            if (date1 == null) {
                withDates = false
            }
            setupListRequest()
        }


        // Turning the filter off also clears both dates. withDates is not in the request
        // arguments, so when the arguments did not change, the adapter is reloaded to redraw the
        // filter row.
        listView.setActionListener(ActionKicksWithDates) { _, _, _ ->
            if (withDates) {
                withDates = false
                date1 = null
                date2 = null
            } else {
                withDates = true
            }
            if (!setupListRequest()) {
                listView.reloadAdapter()
            }
        }
        calcConsts()
        addView(listView, LPR.create().marginTop(getOffset(TopLayout.Panel)).get())
        listView.setProgressViewOffset(heightHeader)
        dataHeader = UIItemPayoutHeader(context)
        panelCards = UIPanelCards(context, this)
        addView(panelCards, LPR.create().get())
        ModuleLoader.checkCurrency()
        initPayoutOptions()
        // The swipe callbacks move or hide the current card; every swipe resolution needs a
        // selected currency, the second is always No, and the last also needs the card panel open
        // and dy within heightHeader.
        setupSwipeable(this, {
            panelCards.swipeCard(it)
            true
        }, {
            panelCards.hideCard()
            true
        }, { dx, dy ->
            val canItemSwipe = selectedCurrency != null
            val canSwipe = canItemSwipe && panelCards.isOpen && dy <= heightHeader
            DataSwipeResolutions(
                if (canItemSwipe) EnumSwipeResolution.Yes else EnumSwipeResolution.No,
                EnumSwipeResolution.No,
                if (canItemSwipe) EnumSwipeResolution.Yes else EnumSwipeResolution.No,
                if (canSwipe) EnumSwipeResolution.Yes else EnumSwipeResolution.No
            )

        })
    }

    /**
     * Sends a null currency when hideSelectedCurrency is set and returns true only when a new
     * request was issued. Callers use false to know that nothing reloaded.
     */
    private fun setupListRequest(): Boolean {
        val args = Args(
            if (hideSelectedCurrency) null else selectedCurrency,
            strDateFrom,
            strDateTo,
            query
        )
        if (FormHashCalculator.Get(*lastArgs) != FormHashCalculator.Get(*args)) {
            lastArgs = args
            listView.setAssociatedWithCounter("wallet_count")
            listView.setData(
                PayoutApi.history,
                *args
            )
            listView.requestUpdate()
            return true
        }
        return false
    }


    override fun getInAppUrl() = "/payout"

    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay?
        get() = "wallet".overlayByAppData()

    override fun getScreenBottomLayout(): BottomLayout
        = BottomLayout.Navigation

    override fun getScreenTopLayout(): TopLayout
        = TopLayout.Top

    override fun getPlaceholder(): CharSequence
        = getStr("search")

    override fun getTitle(): CharSequence
        = ""
    override fun getIcons(): ArrayList<DataShellIcon>?
        = null

    /**
     * Swipe-to-refresh also reloads the payout options, whose callback clears the card data and
     * re-checks the history arguments.
     */
    override fun handle(integer: Int, o: Any?) {
        super.handle(integer, o)
        if (UIRequestRecycle.EventSwipeRefresh == integer) {
            componentRequest?.requestUpdate()
        }
    }

    /**
     * If the list is scrolled, back scrolls it to the top and is consumed; at the top with a
     * currency selected, the currency filter is hidden and back is consumed; otherwise back
     * proceeds.
     */
    override fun isBlockBack(): Boolean {

        return if (listView.firstVisibleIndex == 0 && listView.topOffsetForFirstVisible == 0) {
            if (selectedCurrency != null) {
                hideSelectedCurrency = true
                refreshPanelCards()
                true
            } else false
        } else {
            listView.scrollToPositionWithOffsetAndDuration(0, 0, 20f)
            true
        }
    }

    fun refreshPanelCards() {
        panelCards.invalidate()
    }

    /**
     * Each call cancels the pending search and reposts it, so only the last query within 500 ms
     * reaches setupListRequest.
     */
    override fun setFilter(query: String?) {
        this.query = query
        removeCallbacks(runnableSearch)
        postDelayed(runnableSearch, 500)
    }

    override fun onFilterBarVisible(visible: Boolean) {
        panelCards.invalidate()
    }

    /**
     * The options are reloaded only when the dialog returns a currency different from the current
     * one.
     */
    fun showDialogCurrency() {
        CoreApi.showDialogRequestCurrencyV2(context) {
            if (ModuleLoader.currencyData != it) {
                ModuleLoader.currencyData = it
                initPayoutOptions()
            }
        }
    }
}
