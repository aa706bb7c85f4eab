/*
 * Provides a screen for creating or editing a market gift. It collects goods with quantities, a
 * name and description, media, a free, price or discount option, a quantity limit, a date period
 * and an active flag, and sends them to the gift API. All form state ends up in one
 * DataResultDynamic, dataGifty, which setUpForm fills from the loaded gift or creates empty; until
 * that happens, media callbacks ignore changes and saving is refused. On save, validateForm checks
 * the required parts, prepareDataForSave copies the widgets back into dataGifty, and a POST or PUT
 * request is sent only when dataGifty's hash differs from the one taken at load.
 */
package com.session.gift_spend.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.session.core.Events
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.setRequest
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.children
import com.session.core.extensions.click
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemSegment
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.uiButton
import com.session.core.ui.shell.nav.uiLinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PickFileHelper
import com.session.core.utils.imageselector.UISingleMediaSelector
import com.garraria.EventsUtils
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.CropType
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.double
import com.garraria.updater.int
import com.garraria.updater.string
import com.session.core.interfaces.IMarketHelper
import com.garraria.modules.Helpers

import java.util.ArrayList

/**
 * With giftId null the screen creates a new gift; otherwise it loads and edits that gift. The
 * title, in-app URL, switch default, limit default and statistics section all branch on this.
 */
@SuppressLint("ViewConstructor")
internal class UIScreenGiftEdit(
    context: Context,
    private val marketId: Int,
    private val giftId: Int? = null
) : BaseScreen(context) {

    /**
     * Horizontal margin reused for most section rows and passed to the price tabs as their side
     * margin.
     */
    private val sideMarginConst = Dimens.d16

    /**
     * Goods picked for the gift, one entry per id. The same list object is handed to every
     * UIItemKickContentView row. Its hashCode, compared with kickItemsInitHash, decides whether
     * goods are rewritten on save.
     */
    private val kickItems: ArrayList<DataResultDynamic.DataItemDynamic> = ArrayList()

    private val kickItemsContainer: LinearLayout
    private val addItemView: TextView

    private val giftTitleEditor: UIEditor
    private val giftDescriptionEditor: UIEditor
    private val mediaSelector: UISingleMediaSelector
    private val markerImageSelector: UISingleMediaSelector
    private val frameMedia: RelativeLayout


    private val priceOptionTabs: UIItemSegment
    private val editorPrice: UIEditor
    private val textCurrency: TextView

    /**
     * Holds the shared price editor and its suffix; it is hidden for the free option and shown for
     * price or discount.
     */
    val framePrice: RelativeLayout

    private val editorLimits: UIEditor
    private val periodSelector: UIPeriodSelector
    private val onOffSwitch: SwitchCompat
    private val statView: TextView
    private val button: UIButtonMigration

    /**
     * Hash of dataGifty taken right after setUpForm; the save button compares the hash after
     * prepareDataForSave with it and skips the request when they match.
     */
    private var dataGiftyInitHash: Int? = null
    private lateinit var dataGifty: DataResultDynamic
    /**
     * Hash of kickItems right after the loaded goods were added. It stays null when the loaded
     * gift has no goods, so any later list differs from it and goods are rebuilt on save.
     */
    private var kickItemsInitHash: Int? = null

    /**
     * Tab index the price tab listener handled last; it tells the listener which option the editor
     * text belongs to when switching away.
     */
    private var lastPriceOptionIndex = 0
    /**
     * Texts kept for the price and discount tabs while the shared editor shows the other option or
     * is hidden.
     */
    private var lastPriceStr: String? = null
    private var lastDiscountStr: String? = null
    /**
     * Set in setUpForm from the store currency code, or to an empty string when no code is found.
     */
    private var currencySymbol: CharSequence? = null

    override fun getTitle(): CharSequence
        = getStr(if (giftId == null) "gift_business_add_title" else "gift_business_edit_title")

    /**
     * For marketId 7 this gives "/market/7/gift" when creating and "/market/7/gift/3" when editing
     * gift 3.
     */
    override fun getInAppUrl(): String {
        return if (giftId == null) "/market/$marketId/gift" else "/market/$marketId/gift/$giftId"
    }

    init {
        // --- Секция «Товары и услуги» ---
        this.kickItemsContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            LinearLayoutUtils.setAnimations(this)
        }

        this.addItemView = TextView(context).apply {
            PaintsSessia.SetAccent(this, 18)
            val paddingVerticalConst = Dimens.d8
            val paddingBottomConst = Dimens.d16
            setPadding(0, paddingVerticalConst, 0, paddingBottomConst)
            text = "+ ${getStr("gift_business_edit_goods_add")}"
            click {
                // If Helpers.get returns null the click does nothing. Picking an id already in
                // kickItems adds no second entry; the existing row's count is raised with
                // incrementCount instead, so each id appears once.
                Helpers.get(IMarketHelper::class.java)?.pickProduct(context, marketId) { item ->
                    val existingItem = kickItems.firstOrNull { it.id == item.id }
                    if (existingItem == null) {
                        kickItems.add(item)
                        addKickItemView(item)
                        return@pickProduct
                    }
                    findKickContentView(item)?.incrementCount()
                }
            }
        }

        this.giftTitleEditor = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.BLACK)
            setHintText(getStr("gift_business_edit_name"))
        }

        this.giftDescriptionEditor = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.BLACK)
            setHintText(getStr("gift_business_edit_description"))
        }

        this.mediaSelector = UISingleMediaSelector(context, isVideo = true, isVideoOnly = false).apply {
            setCropType(CropType.RECT9x16)
            PaintsSessia.SetAccent(titleText, 16)
            setOnChange { imagePath, videoPath ->
                if (!this@UIScreenGiftEdit::dataGifty.isInitialized) return@setOnChange
                // With both paths, image and video are stored. With only an image, the image is
                // stored and the video cleared. With no image path, nothing is written and
                // dataGifty keeps its previous media.
                if (imagePath == null || videoPath == null) {
                    if (imagePath != null) {
                        dataGifty.setString(PickFileHelper.getMultipartDownloadUrl(imagePath), "image")
                        dataGifty.setString(null, "video")
                    }
                } else {
                    dataGifty.setString(PickFileHelper.getMultipartDownloadUrl(imagePath), "image")
                    dataGifty.setString(PickFileHelper.getMultipartDownloadUrl(videoPath), "video")
                }
            }
            titleText.text = getStr("gift_business_edit_video_or_image")
        }

        this.markerImageSelector = UISingleMediaSelector(context, isVideo = false).apply {
            setSize(400)
            setCropType(CropType.CIRCLE1x1)
            titleText.text = getStr("gift_business_edit_for_marker_image")
            PaintsSessia.SetAccent(titleText, 16)
            setOnChange { imagePath, _ ->
                if (!this@UIScreenGiftEdit::dataGifty.isInitialized) return@setOnChange
                // A null path writes nothing, so the previously stored marker image stays.
                if (imagePath != null) {
                    dataGifty.setString(PickFileHelper.getMultipartDownloadUrl(imagePath), "for_marker_image")
                }
            }
        }

        this.frameMedia = RelativeLayout(context).apply {
            val mediaItemSpacing = Dimens.d10
            // The media selector sits at the left and the marker selector to its right, Dimens.d10
            // apart.
            addView(mediaSelector, LPR.create(Dimens.d180, LPR.WRAP).get())
            addView(markerImageSelector, LPR.create(Dimens.d150, LPR.WRAP)
                     .rightOf(mediaSelector)
                     .marginLeft(mediaItemSpacing)
                     .get())
        }

        // --- Секция «Оплата и стоимость» ---
        this.priceOptionTabs = UIItemSegment(context).apply {
            setSideMargin(sideMarginConst)
            setBackgroundColor(Color.WHITE)
            // Options in order free, price, discount. The indices 0, 1 and 2 are what the
            // listener, setUpForm and prepareDataForSave all switch on.
            val segmentData = DataItemSegment(arrayOf(
                    getStr("gift_business_edit_free"),
                    getStr("gift_business_edit_price"),
                    getStr("gift_business_edit_discount")
                ),
                multiSelect = false,
                onSelect = object : ISelectSegment {
                    // Price and discount share one editor. When leaving one of them, the listener
                    // saves the editor text into lastPriceStr or lastDiscountStr. When entering
                    // the other, it restores that option's saved text with its own hint and
                    // suffix. Example: with "150" on price, choosing discount stores "150" and
                    // shows lastDiscountStr or an empty field with "%". Returning to price
                    // restores "150".
                    override fun onSelect(index: Int, isSelected: Boolean, data: DataItemSegment) {
                        when (index) {
                            0 -> {
                                if (lastPriceOptionIndex == 1) lastPriceStr = editorPrice.text.toString()
                                else if (lastPriceOptionIndex == 2) lastDiscountStr = editorPrice.text.toString()

                                // Free only hides the frame; the editor text stays in place and
                                // was already saved above.
                                if (lastPriceOptionIndex != 0) framePrice.gone()
                            }
                            1 -> {
                                if (lastPriceOptionIndex == 2) lastDiscountStr = editorPrice.text.toString()
                                // Reselecting the current option changes nothing, so text typed
                                // there is not overwritten by the stored copy.
                                if (lastPriceOptionIndex != 1) {
                                    editorPrice.setHintText(getStr("gift_business_edit_price"))
                                    editorPrice.setText(lastPriceStr ?: "")
                                    textCurrency.text = currencySymbol ?: ""
                                    framePrice.visible()
                                }
                            }
                            2 -> {
                                if (lastPriceOptionIndex == 1) lastPriceStr = editorPrice.text.toString()
                                if (lastPriceOptionIndex != 2) {
                                    editorPrice.setHintText(getStr("gift_business_edit_discount"))
                                    editorPrice.setText(lastDiscountStr ?: "")
                                    textCurrency.text = "%"
                                    framePrice.visible()
                                }
                            }
                        }
                        lastPriceOptionIndex = index
                    }
                }
            )
            segmentData.isAccentColors = true
            // Starts with free checked; setUpForm later selects the option matching the loaded
            // price or discount.
            setData(0, segmentData)
        }

        this.editorPrice = UIEditor(context).apply {
            // Set before each programmatic setText in the focus listener and cleared by the text
            // watcher on the next change.
            var fromInnerChange = false
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            filters = arrayOf(FormatHelper.DecimalDigitsInputFilter(12, 2))
            setupTheme(UIEditor.Theme.BLACK)

            addTextWatcher {
                if (fromInnerChange) fromInnerChange = false
            }

            // При фокусе убираем пробелы, при потере фокуса форматируем цену
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val currentPriceStr = text.toString()
                    // For example, "1 500,50" becomes "1500.50": the comma also turns into a dot,
                    // so the number is edited in plain form.
                    if (Regex("\\s+").containsMatchIn(currentPriceStr)) {
                        fromInnerChange = true
                        setText(text.toString().replace(Regex("\\s+"), "").replace(",", "."))
                        return@setOnFocusChangeListener
                    }
                }
                // Blank text is left alone on focus loss, so a cleared field stays empty.
                if (!hasFocus && text.toString().isNotBlank()) {
                    fromInnerChange = true
                    // Text that is not a number, once a comma is read as the point, gives null here,
                    // and that null is passed to getPrice.
                    setText(FormatHelper.getPrice(FormatHelper.parse(text.toString())))
                }
            }
        }

        this.textCurrency = TextView(context).apply {
            PaintsSessia.SetGray(this, 18)
        }

        this.framePrice = RelativeLayout(context).apply {
            val spacingD12 = Dimens.d12
            val priceFrameParams = LPR.createMW()
            addView(editorPrice, priceFrameParams.get())
            val lPLCreateWrap = LPR.createWrap()
            // The suffix is aligned to the right end of the editor, vertically centred, Dimens.d12
            // in from the edge.
            addView(textCurrency, lPLCreateWrap.right().centerV().marginRight(spacingD12).get())
        }

        // --- Секция «Лимиты» ---
        this.editorLimits = UIEditor(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Seven digits cap the value at 9,999,999, so toIntOrNull in prepareDataForSave cannot
            // overflow Int.
            filters = arrayOf(InputFilter.LengthFilter(7))
            setupTheme(UIEditor.Theme.BLACK)
            setHintText(getStr("gift_business_edit_quantity_limit"))
        }

        this.periodSelector = UIPeriodSelector(context)

        this.onOffSwitch = SwitchCompat(context).apply {
            // New gifts start active; for an existing gift, setUpForm sets the switch from
            // "active".
            if (this@UIScreenGiftEdit.giftId == null) isChecked = true
            PaintsSessia.SetBlack(this, 16)
            text = getStr("gift_business_edit_active")
        }

        this.statView = TextView(context).apply {
            PaintsSessia.SetAccent(this, 17)
        }

        this.button = uiButton.apply {
            text = getStr("save")
            click {
                if (validateForm()) {
                    prepareDataForSave()
                    // Сохраним если изменилось
                    if (dataGiftyInitHash == null || dataGifty.hashCode() != dataGiftyInitHash) {
                        // New gifts are posted and existing ones put. Both use the same argument
                        // builder, which receives giftId as null when creating. The block passed
                        // to showProgress raises Events.requestBack.
                        val request: SimpleRequestDynamic = if (this@UIScreenGiftEdit.giftId == null)
                            api.marketGiftApi.PostMarketPersonalStoreGift
                        else
                            api.marketGiftApi.PutMarketPersonalStoreGift

                        request.showProgress(
                            api.marketGiftApi.argsPostPutMarketPersonalStoreGift(
                                this@UIScreenGiftEdit.marketId,
                                this@UIScreenGiftEdit.giftId,
                                dataGifty
                            )
                        ) {
                            EventsUtils.Event(Events.requestBack)
                        }
                    } else {
                        // With nothing changed, no request is sent and requestBack is raised
                        // directly.
                        EventsUtils.Event(Events.requestBack)
                    }
                }
            }
        }

        if (giftId != null) {
            // Editing loads the gift and passes the result to setUpForm, showing cached data until
            // progress. Creating calls setUpForm at once with no data, so dataGifty exists
            // immediately.
            setRequest(
                uI = this,
                getQuery = api.marketGiftApi.GetMarketPersonalStoreGift,
                args = Args(marketId, giftId),
                send = ::setUpForm
            ).setShowCacheUntilProgress(true)
        } else {
            setUpForm()
        }

        // Собираем UI
        setBackgroundColor(Color.WHITE)

        // Sections in order: goods; description with media; payment and price; limits with period
        // and switch; and, for existing gifts, statistics. Each section ends with a divider.
        uiLinear.apply {
            addView(createSectionTitle("gift_business_edit_goods_title"))
            addView(kickItemsContainer, LPL.createMW().get())
            addView(addItemView, LPL.createMW().margins(sideMarginConst, 0, sideMarginConst).get())
            addView(createSectionLine())
            addView(createSectionTitle("gift_business_edit_description_title"))
            addView(giftTitleEditor, LPL.createMW().margins(sideMarginConst, sideMarginConst, sideMarginConst).get())
            addView(giftDescriptionEditor, LPL.createMW().margins(sideMarginConst, sideMarginConst, sideMarginConst).get())
            addView(frameMedia, LPL.createMW().margin(sideMarginConst).get())
            addView(createSectionLine())
            addView(createSectionTitle("gift_business_edit_payandprice_title"))
            addView(priceOptionTabs, LPL.createMW().get())
            val pickedFrameLayoutParams = LPL.createMW()
            val spacingD8 = Dimens.d8
            addView(framePrice, pickedFrameLayoutParams.margins(sideMarginConst, spacingD8, sideMarginConst, sideMarginConst).get())
            addView(createSectionLine())
            addView(createSectionTitle("gift_business_edit_limits_title"))
            addView(editorLimits, LPL.createMW().margins(sideMarginConst, sideMarginConst, sideMarginConst).get())
            addView(TextView(context).apply {
                PaintsSessia.SetBlack(this, 16)
                text = getStr("expiry_date")
            }, LPL.createMW().margins(sideMarginConst, 0, sideMarginConst).get())
            addView(periodSelector, LPL.createMW().margins(sideMarginConst, 0, sideMarginConst).get())
            addView(onOffSwitch, LPL.createMW().margins(sideMarginConst, spacingD8, sideMarginConst, sideMarginConst).get())
            addView(createSectionLine())
            // Statistics exist only for a saved gift; statView is filled from "issued" in
            // setUpForm.
            if (giftId != null) {
                addView(createSectionTitle("gift_business_edit_statistics_title"))
                val frameStats = RelativeLayout(context)
                frameStats.addView(TextView(context).apply {
                    PaintsSessia.SetBlack(this, 16)
                    text = getStr("gift_business_edit_issued")
                }, LPR.createWrap().marginLeft(sideMarginConst).centerV().get())
                frameStats.addView(statView, LPR.createWrap().right().margins(0, spacingD8, sideMarginConst, Dimens.d12).get())
                addView(frameStats)
                addView(createSectionLine())
            }
        }
    }

    // --- Методы ---

    private fun setUpForm(data: DataResultDynamic? = null) {
        // Works on deepCopy of the loaded data, or on a fresh object for a new gift. The hash
        // taken here is the baseline for the unchanged-save check.
        dataGifty = data?.deepCopy() ?: DataResultDynamic()
        dataGiftyInitHash = dataGifty.hashCode()

        // Товары
        val goods = dataGifty.getItemsArray("id", null, false, "goods", "{index}")
        // Loaded goods replace kickItems only when present. Each gets a row through
        // addKickItemView, which refreshes an existing row rather than adding a duplicate.
        if (goods.isNotEmpty()) {
            kickItems.clear()
            kickItems.addAll(goods)
            kickItemsInitHash = kickItems.hashCode()
            goods.forEach(::addKickItemView)
        }

        // Заголовок, описание, медиа
        dataGifty.string("name")?.let(giftTitleEditor::setText)
        dataGifty.string("description")?.let(giftDescriptionEditor::setText)
        val video = dataGifty.string("video")
        val image = dataGifty.string("image")
        // A video is shown only together with its image. A video without an image is not shown,
        // and an image alone goes through setImage.
        if (!video.isNullOrBlank() && !image.isNullOrBlank()) {
            mediaSelector.setVideo(video, image)
        } else if (!image.isNullOrBlank()) {
            mediaSelector.setImage(image)
        }
        val markerImage = dataGifty.string("for_marker_image")
        if (markerImage != null) {
            markerImageSelector.setImage(markerImage)
        }

        // Валюта
        val store = dataGifty.getDynamic(null, "store")
            ?: api.marketApi.getStore.getCacheData(marketId)
        // The currency comes from the gift's own "store" object or, failing that, the cached store
        // for marketId. With neither, currencySymbol is "".
        val currencyCode = store?.string("currency")
        currencySymbol = currencyCode?.currencySymbol(18, 0xff999999.toInt()) ?: ""

        // Цена
        val price = dataGifty.double("price") ?: 0.0
        val discount = dataGifty.int("discount") ?: 0
        // A positive price wins over a discount. Price 0 with discount 10 selects the discount
        // option with "10" and "%". Both zero or missing selects free and hides the frame.
        if (price > 0.0) {
            editorPrice.setHintText(getStr("gift_business_edit_price"))
            editorPrice.setText(FormatHelper.getPrice(price))
            textCurrency.text = currencySymbol
            select(priceOptionTabs, 1)
        } else if (discount > 0) {
            editorPrice.setHintText(getStr("gift_business_edit_discount"))
            editorPrice.setText("$discount")
            textCurrency.text = "%"
            select(priceOptionTabs, 2)
        } else {
            select(priceOptionTabs, 0)
            framePrice.gone()
        }
        // The listener's last index is synced to the option now checked. The next switch then
        // saves the editor text under the right option.
        lastPriceOptionIndex = checkedPosition(priceOptionTabs)

        // Лимиты
        if (giftId == null) {
            // New gifts start with a limit of 100. For existing ones the field stays empty when
            // "quantity_limit" is missing.
            editorLimits.setText("100")
        } else {
            dataGifty.int("quantity_limit")?.let { limit -> editorLimits.setText(limit.toString()) }
        }

        // Период действий
        val dateFrom = dataGifty.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_from")
        val dateTo = dataGifty.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_to")
        // Dates are read with the same pattern prepareDataForSave writes them with, so they
        // round-trip in one format.
        periodSelector.setData(dateFrom, dateTo)

        // Активность и статистика
        if (giftId != null) {
            // Both values are applied only when present, so a missing "active" leaves the switch
            // unchecked.
            dataGifty.bool("active")?.let { isActive -> onOffSwitch.isChecked = isActive }
            dataGifty.int("issued")?.let { issuedCount -> statView.text = "$issuedCount ${getStr("gift_business_edit_issued_pcs")}" }
        }
    }

    private fun validateForm(): Boolean {
        // Before setUpForm has run there is nothing to check or save, so the save click does
        // nothing.
        if (!::dataGifty.isInitialized) return false

        val emptyFields = buildList {
            if (kickItems.isEmpty()) add("gift_business_edit_goods_title")
            if (giftTitleEditor.getText().isNullOrBlank()) add("gift_business_edit_name")
            // This reads dataGifty rather than the selector. A picked video without an image
            // therefore still counts as missing media.
            if (dataGifty.string("image").isNullOrBlank()) add("gift_business_edit_video_or_image")
            if (!periodSelector.validateDates()) add("expiry_date")
        }

        val isValid = emptyFields.isEmpty()
        if (!isValid) {
            // One dialog lists every missing part, joined by ", ". For example, no goods and no
            // image give the empty-object error followed by the goods title and the video-or-image
            // label.
            DialogMessage.show(
                context,
                getStr("error_hint"),
                "${getStr("error_object_is_empty")}: ${emptyFields.joinToString { getStr(it) }}",
                true
            )
        }
        return isValid
    }

    private fun prepareDataForSave() {
        if (!::dataGifty.isInitialized) return

        dataGifty.setString(giftTitleEditor.text.toString(), "name")
        dataGifty.setString(giftDescriptionEditor.text.toString(), "description")
        // The type is always set to 2, and global_active_limit below is always true, whatever was
        // loaded.
        dataGifty.setInteger(2, "type")

        // Goods are rebuilt only when the list hash changed since load. Each entry keeps just id
        // and quantity; entries with a missing or zero quantity, or without an id, are dropped. If
        // all are dropped, "goods" keeps its earlier value.
        if (kickItemsInitHash != kickItems.hashCode()) {
            // Собираем данные по товарам
            val updatedGoods = kickItems.mapNotNull { item ->
                val quantity = item.int("quantity") ?: 0
                if (quantity > 0 && item.id != null) {
                    DataResultDynamic().apply {
                        setInteger(item.id, "id")
                        setInteger(quantity, "quantity")
                    }
                } else null
            }

            if (updatedGoods.isNotEmpty()) {
                dataGifty.setDynamicArray(updatedGoods, "goods")
            }
        }

        // checkedPosition gives -1 when nothing is checked, and then price and discount stay as
        // loaded. Discount takes whole numbers only, so "12.5" stores null. An empty limit field
        // below likewise leaves quantity_limit as loaded.
        when (checkedPosition(priceOptionTabs)) {
            0 -> {
                dataGifty.setDouble(null, "price")
                dataGifty.setInteger(null, "discount")
            }
            1 -> {
                dataGifty.setDouble(FormatHelper.parse(editorPrice.text.toString()), "price")
                dataGifty.setInteger(null, "discount")
            }
            2 -> {
                dataGifty.setDouble(null, "price")
                dataGifty.setInteger(editorPrice.text.toString().toIntOrNull(), "discount")
            }
        }

        // Лимит
        editorLimits.text.toString().toIntOrNull()?.let { limit ->
            dataGifty.setInteger(limit, "quantity_limit")
        }

        // Период действий
        dataGifty.setDate(periodSelector.dateFrom, "yyyy-MM-dd'T'HH:mm:ssZ", "date_from")
        dataGifty.setDate(periodSelector.dateTo, "yyyy-MM-dd'T'HH:mm:ssZ", "date_to")

        // Активность
        dataGifty.setBoolean(true, "global_active_limit")
        dataGifty.setBoolean(onOffSwitch.isChecked, "active")
    }

    private fun addKickItemView(item: DataResultDynamic.DataItemDynamic) {
        // An existing row for the id is refreshed with setData. Otherwise a new row gets the
        // shared kickItems list, the item id and the gift's store data, or null when dataGifty is
        // not set yet.
        val contentView = findKickContentView(item)
        if (contentView == null) {
            kickItemsContainer.addView(
                UIItemKickContentView(
                    context = context,
                    itemsInKick = kickItems,
                    itemId = item.id.toInt(),
                    storeData = if (::dataGifty.isInitialized) dataGifty.getDynamic(null, "store") else null
                ),
                LPL.createMW().get()
            )
        } else {
            contentView.setData()
        }
    }

    private fun findKickContentView(item: DataResultDynamic.DataItemDynamic): UIItemKickContentView? {
        // Rows are matched by itemId against item.id; children that are not UIItemKickContentView
        // never match.
        return kickItemsContainer.children.firstOrNull { (it as? UIItemKickContentView)?.itemId == item.id } as? UIItemKickContentView
    }

    // --- Вспомогательные методы ---

    private fun createSectionTitle(key: String): TextView {
        return TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 16, Color.BLACK)
            // Titles are looked up by key and shown in upper case.
            text = getStr(key).toUpperCase()
            layoutParams = LPL.createMW().margins(sideMarginConst, sideMarginConst).get()
        }
    }

    private fun createSectionLine(): View {
        return View(context).apply {
            setBackgroundColor(0xfff2f3f2.toInt())
            layoutParams = LPL.create(Dimens.d4).get()
        }
    }

    private fun checkedPosition(segment: UIItemSegment): Int {
        // Returns the first checked index, or -1 when no option is checked.
        return segment.data.checked.indexOf(true)
    }

    private fun select(segment: UIItemSegment, position: Int) {
        // Positions outside the option range are ignored. Otherwise exactly one option ends up
        // checked before update is called.
        if (position in 0 until segment.data.checked.size) {
            segment.data.checked = BooleanArray(segment.data.checked.size) { index -> index == position }
            segment.update()
        }
    }
}
