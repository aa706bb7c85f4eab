/*
 * Lets the user pick a store and type a purchase sum, previews the cashback and kickback the
 * server would grant, and on confirmation submits a cheque with the attached photos. The store
 * list reaches setMarkets and then setSelectedStoreId, which loads the store's currency. The
 * editor's text watcher normalises the typed amount and calls setSelectedSum. Both setters end in
 * onValuesChanged, which posts the runnable; the runnable launches a preview request and records
 * it in lastJob, so only the newest result updates the views. A periodic task reposts the runnable
 * while the progress indicator stays visible with no request pending. In receipt mode the typed
 * sum is not sent, and the editor is filled from the preview response instead.
 */
package com.session.loyalty_form

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.text.Spanned
import android.text.method.NumberKeyListener
import android.view.Gravity
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.dialog.DialogBuilderStyle
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.addTextLeftAndRight
import com.session.core.dialog.addTextView
import com.session.core.dialog.showProgress
import com.session.core.components.setRequest
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.children
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getCurrencyCode
import com.session.core.extensions.getCurrencyIsLeftSymbol
import com.session.core.extensions.getCurrencyRoundScale
import com.session.core.extensions.getCurrencySymbol
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.gone
import com.session.core.extensions.hideProgress
import com.session.core.extensions.noZero
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.extensions.showSelector
import com.session.core.extensions.str
import com.session.core.extensions.visible
import com.session.core.interfaces.Api
import com.session.core.interfaces.getFirebaseMLOpt
import com.session.core.interfaces.IMarketGalleryHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.ResponceUtil
import com.session.core.utils.black
import com.session.core.utils.gray
import com.session.core.utils.pickFile
import com.garraria.CharsStyler
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.DrawableUtils
import com.garraria.Dimens
import com.garraria.KeyboardUtil
import com.garraria.IntervalService as PeriodicTask
import com.garraria.ToastHelper
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.double
import com.garraria.updater.string
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.pow

@SuppressLint("RtlHardcoded", "ViewConstructor")
class UIScreenLoyaltyForm(context: Context, data: DataResultDynamic, qr: String?, addCheckPhoto: Boolean = false) : BaseUIScreenLoyaltyForm(context, data, qr, addCheckPhoto) {
	/**
	 * Currency item of the selected store, resolved in setSelectedStoreId; its round scale decides
	 * how the editor treats decimals and scaling.
	 */
	var dataCurrency: DataResultDynamic.DataItemDynamic? = null
	private var currencySimbol: CharSequence? = null
	/**
	 * Store list response; its "items" are matched by their "id" field.
	 */
	private var markets = DataResultDynamic()
	/**
	 * Newest preview coroutine, or null when none is pending; onValuesChanged nulls it so an
	 * in-flight result is dropped when it arrives.
	 */
	private var lastJob: Job? = null
	/**
	 * 0 means no store, which blocks both the preview and the submission.
	 */
	var selectedStoreId = 0
	var selectedSum = 0.0

	init {
		frameEditor.click {
			if (!isForReceipt) {
				KeyboardUtil.Open(editor)
			}
		}
		spinnerMarket.click {
			// The picked index maps back into this same list, so an index with no item selects id
			// 0.
			val items = markets.getItemsArray("id", null, false, "items", "{index}")
			items.map { it.getString("", "name") }.showSelector(context, "business_menu_shop_icon_title".str) { index ->
				setSelectedStoreId(items.getOrNull(index)?.getInteger(null, "id") ?: 0)
			}
		}
		editor.keyListener = object : NumberKeyListener() {
			override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
				// Rejects multi-character insertions such as a paste, and any input once the text
				// exceeds 14 characters, grouping spaces included.
				if (source.length > 1 || dest.length > 14) {
					return ""
				}
				// Either separator is accepted only when the currency has fractional digits and no
				// separator is present yet, and it is always inserted as '.'.
				if (source == "," || source == ".") {
					if (getCurrencyRoundScale(dataCurrency) > 0) {
						if (!Regex("[,.]").containsMatchIn(dest)) {
							return "."
						}
					}
					return ""
				}
				return super.filter(source, start, end, dest, dstart, dend)
			}

			override fun getAcceptedChars(): CharArray {
				return charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '.')
			}

			override fun getInputType(): Int {
				return InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
			}
		}

		// The watcher edits the Editable it observes, which fires it again; this flag makes the
		// nested call return at once.
		var selfChange = false
		editor.addTextWatcher {
			if (selfChange) {
				return@addTextWatcher
			}
			selfChange = true

			val roundScale = getCurrencyRoundScale(dataCurrency)

			// A currency without fractional digits cannot hold a dot, so the whole text is
			// cleared.
			if (roundScale <= 0) {
				if (it.contains('.')) {
					it.clear()
				}
			}

			// Removes the grouping spaces from the previous pass; decrementing i and length
			// re-checks the character that shifted into place.
			var length = it.length
			var i = 0
			while (i < length) {
				if (it[i] == ' ') {
					it.replace(i, i + 1, "")
					i--
					length--
				}
				i++
			}

			// Leading zeros are stripped, then a single "0" is restored if the text is empty or
			// starts with '.', e.g. "007.5" becomes "7.5" and "0.5" becomes ".5" then "0.5".
			var zerosCnt = 0
			for (char in it) {
				if (char == '0') {
					zerosCnt++
				} else {
					break
				}
			}
			if (zerosCnt > 0) {
				it.replace(0, zerosCnt, "")
			}

			if (it.isEmpty() || it.startsWith('.')) {
				it.replace(0, 0, "0")
			}

			val delim = it.indexOf('.')
			if (delim != -1) {
				if (roundScale > 0) {
					// Counts surplus fractional digits: with scale 2, "12.345" gives 6 - 2 - 1 - 2
					// = 1, so one digit is cut, leaving "12.34".
					val leftDigits = it.length - delim - 1 - roundScale
					if (leftDigits > 0) {
						it.replace(it.length - leftDigits, it.length, "")
					}
				}
			}

			// group the integer part by thousands
			var space = 0
			// For "1234567" pos starts at 6; the counter reaches 3 at pos 4 and at pos 1, giving
			// "1 234 567". Position 0 is never reached, so no leading space appears.
			var pos = (if (delim == -1) it.length else delim) - 1
			while (pos > 0) {
				space += 1
				if (space == 3) {
					it.insert(pos, " ")
					space = 0
				}
				--pos
			}

			val parsed = FormatHelper.parse(it.toString())
			// A negative scale means each typed unit is 10^-scale: with scale -2, typing "5" sets
			// the sum to 500.
			val sum = if (roundScale < 0 && parsed != null) {
				parsed * 10.0.pow(-roundScale.toDouble())
			} else {
				parsed
			}
			if (sum == null) {
				setSelectedSum(0.0)
				it.clear()
			} else {
				setSelectedSum(sum)
			}

			selfChange = false

			calcCurrencyText()
		}
		// A caret resting just after a grouping space is moved in front of it, so the next edit
		// lands on a digit.
		editor.setOnSelectionChangedListener { selStart, selEnd ->
			if (selStart > 0 && selStart == selEnd) {
				if (editor.text[selStart - 1] == ' ') {
					editor.setSelection(selStart - 1, selStart - 1)
				}
			}
		}
		editor.setOnFocusChangeListener { view, hasFocus ->
			view as UIEditor
			// A lone "0" is cleared on focus so the first keystroke replaces it.
			if (!isForReceipt && hasFocus) {
				if (view.text.toString() == "0") {
					view.setText("")
					KeyboardUtil.Open(view)
				}
			}
		}
		textEditorLeft.click {
			if (!isForReceipt) {
				editor.setSelection(0)
				KeyboardUtil.Open(editor)
			}
		}
		textEditorCurrency.click {
			if (!isForReceipt) {
				// Tapping the suffix, which shows the missing decimals, adds the dot only when the
				// keyboard is up, the editor has focus, no dot exists and the caret is at the end.
				if (getCurrencyRoundScale(dataCurrency) > 0) {
					if (searchNavShell(this@UIScreenLoyaltyForm)?.isKeyBoardVisible == true) {
						if (editor.isFocused) {
							if (!editor.text.contains('.')) {
								if (editor.selectionStart == editor.text.length) {
									editor.text.append(".")
								}
							}
						}
					}
				}
				KeyboardUtil.Open(editor)
			}
		}
		// Every store list result, cached or fresh, goes through setMarkets.
		setRequest(this, Api.personalStoreApi.getPersonalStore, Request.EmptyArgs) {
			setMarkets(it)
		}.setShowCacheUntilProgress(true)

		getUIButton(this).apply {
			setText("send".str)
			// Enabled only by a successful preview in the runnable; onValuesChanged disables it
			// again.
			isEnabled = false
			click {
				DialogMessage.show(context, "business_loyal_wizard_confirm_title".str, null, true, "ok".str.uppercase(Locale.ROOT), { _ ->
					val userId = data.getInteger(0, "id")
					// Every UIPanelPickedImage child becomes one image entry holding its photo
					// URL, comment and type.
					val images = linearLayout.children.mapNotNull {
						if (it is UIPanelPickedImage) {
							DataResultDynamic().apply {
								setString(it.url, "photo")
								setString(it.comment, "comment")
								setString(it.type, "type")
							}
						} else {
							null
						}
					}
					val args = Api.kicksApi.ArgsAddChequeByStore(
						selectedStoreId,
						userId,
						qr,
						1,
						if (!isForReceipt) selectedSum else null,
						images
					)
					// Without a store nothing is sent; on success, closing the message requests a
					// return to the top.
					if (selectedStoreId != 0) {
						Api.kicksApi.AddChequeByStore.showProgress(args) {
							DialogMessage.show(context, "congratulation".str, "business_loyal_wizard_complete".str).setCloseCallback {
								Events.RequestBackToTop.sendEvent()
							}.setImageResource("message_ic_ok_svg", Dimens.d140)
						}
					}
				}, "cancel".str.uppercase(Locale.ROOT), null)
					.addTextView("business_loyal_wizard_ordersum_hint".str, Gravity.CENTER, DialogBuilderStyle().apply {
						font1.color = 0xff9266e4.toInt()
					})
					.addTextView(
						createPriceText(
							selectedSum,
							dataCurrency?.let { getCurrencyCode(it) },
							26,
							0xff000000.toInt(),
							DataPriceStyle(textColor = 0xff999999.toInt())
						),
						Gravity.CENTER,
						DialogBuilderStyle().apply {
							background = DrawableUtils.Round(0xfff6f6f6.toInt(), Dimens.f5)
							layout.height = AppConst.HeightEditor
						}
					)
					.addTextLeftAndRight(textCachback.text, "\n" + textCachbackPercent.text, gravityLeft = Gravity.BOTTOM, gravityRight = Gravity.BOTTOM or Gravity.LEFT, style = DialogBuilderStyle().apply {
						font1.size = 18
						font2.size = 18
						font2.color = 0xff9266e4.toInt()
					})
					.addTextLeftAndRight(textKickback.text, "\n" + textKickbackPercent.text, gravityLeft = Gravity.BOTTOM, gravityRight = Gravity.BOTTOM or Gravity.RIGHT, style = DialogBuilderStyle().apply {
						font1.size = 18
						font2.size = 18
						font2.color = 0xff9266e4.toInt()
						layout.bottom = Dimens.d10
					})
					.apply {
						setWidthStyle(DialogWidth.Medium)
						deleteImageBlock()
					}
			}
		}
		if (!isForReceipt && addCheckPhoto) {
			pickPhoto(textAddCheck, "check", false)
		}
		if (isForReceipt) {
			// Receipt mode has no sum input to trigger a preview, so one is requested here.
			onValuesChanged()
		}
	}

	/**
	 * Builds the grey suffix of digits still to be typed: with scale 2, "12" shows ".00" and
	 * "12.3" shows "0"; with scale -2 and a positive sum it shows "00". The symbol goes to the
	 * left label or after this suffix, depending on the currency.
	 */
	internal fun calcCurrencyText() {
		val text = CharsStyler.create()
		val t = editor.text.toString()
		val roundScale = getCurrencyRoundScale(dataCurrency)
		if (roundScale > 0) {
			val pos = t.indexOf('.')
			var cntZeros = roundScale
			if (pos == -1) {
				text.append(".")
			} else {
				val leftDigits = t.length - pos - 1
				cntZeros -= leftDigits
			}
			if (cntZeros > 0) {
				for (i in 0..<cntZeros) {
					text.append("0")
				}
			}
		} else if (roundScale < 0 && selectedSum > 0.0) {
			text.append("0".repeat(-roundScale), 26, 0xff666666.toInt())
		}
		currencySimbol?.let {
			if (getCurrencyIsLeftSymbol(dataCurrency)) {
				textEditorLeft.text = it
			} else {
				text.append(" ")
				text.append(it)
				textEditorLeft.text = ""
			}
		}
		textEditorCurrency.text = text.get()
	}

	private fun onValuesChanged() {
		// Nulling lastJob makes any running preview skip its result; removing the pending post
		// collapses rapid edits into one request 10 ms after the last change.
		lastJob = null
		removeCallbacks(runnable)
		textStatus.gone()
		frameCachback.gone()
		frameKickback.gone()
		getUIButton(this).isEnabled = false
		if (selectedStoreId != 0 && (isForReceipt || selectedSum > 0.0)) {
			progress.visible()
			postDelayed(runnable, 10)
		} else {
			progress.gone()
		}
	}

	private fun setMarkets(markets: DataResultDynamic) {
		this.markets = markets
		// The picker is enabled only when there is more than one store.
		spinnerMarket.isEnabled = markets.getLength(0, "items") > 1
		if (selectedStoreId != 0) {
			val id = markets.searchItem("items", DataResultDynamic.ItemPredicate { item, _ -> item.getInteger(null, "id") == selectedStoreId })
			// The current store is kept if it is still listed; otherwise the first item's id is
			// used, or 0 for an empty list.
			setSelectedStoreId(id?.let { selectedStoreId } ?: markets.getInteger(0, "items", 0, "id"))
		} else {
			setSelectedStoreId(markets.getInteger(0, "items", 0, "id"))
		}
	}

	internal fun setSelectedStoreId(id: Int) {
		// An id not found in the list leaves the label empty and keeps the previous currency.
		spinnerMarket.text = markets.searchItem("items", DataResultDynamic.ItemPredicate { item, _ -> item.getInteger(null, "id") == id })?.let {
			dataCurrency = it.string("currency")?.let { searchCurrency(it) }
			currencySimbol = dataCurrency?.let { getCurrencySymbol(it, 24, 0xff999999.toInt()) }
			calcCurrencyText()
			it.getString("", "name")
		} ?: ""
		// The preview restarts only when the id actually changes.
		val newSelected = id != selectedStoreId
		selectedStoreId = id
		if (newSelected) {
			onValuesChanged()
		}
	}

	internal fun setSelectedSum(sum: Double) {
		selectedSum = sum
		// In receipt mode the editor is filled from the preview response, so reacting here would
		// start a new preview each time.
		if (!isForReceipt) {
			onValuesChanged()
		}
	}

	/**
	 * Reverses the watcher's scaling: with scale -2, 500 is shown as "5". setText re-runs the
	 * watcher, which regroups the digits and sets the sum.
	 */
	internal fun setTextFromDouble(value: Double) {
		val roundScale = getCurrencyRoundScale(dataCurrency)
		editor.setText(
			if (roundScale <= 0) {
				val text = FormatHelper.getPrice((value / (10.0).pow((-roundScale).toDouble())).toLong())
				text.replace(" ", "")
			} else {
				val text = FormatHelper.getPrice(value, roundScale)
				text.replace(" ", "")
			}
		)
		editor.setSelection(editor.text.length)
	}

	private val runnable = Runnable {
		// Conditions are re-checked because the runnable may also be posted by the periodic
		// service.
		if (selectedStoreId == 0 || (!isForReceipt && selectedSum <= 0.0)) {
			progress.gone()
			textStatus.gone()
			return@Runnable
		}
		progress.visible()
		// Dispatchers.Main dispatches the body later, so lastJob is already assigned when the body
		// compares against it.
		lateinit var coJob: Job
		coJob = GlobalScope.launch(Dispatchers.Main) {
			val userId = data.getInteger(0, "id")
			val images = linearLayout.children.mapNotNull {
				if (it is UIPanelPickedImage) {
					DataResultDynamic().apply {
						setString(it.url, "photo")
						setString(it.comment, "comment")
						setString(it.type, "type")
					}
				} else {
					null
				}
			}
			val args = Api.kicksApi.ArgsAddChequeByStore(
				selectedStoreId,
				userId,
				qr,
				0,
				if (!isForReceipt) selectedSum else null,
				images
			)
			val startTime = getCurrentTime()
			val result = sendAsync(Api.kicksApi.AddChequeByStore, *args).await()
			// keep the progress visible for at least 500 ms
			val delayToEnd = 500 - (getCurrentTime() - startTime)
			if (delayToEnd > 0) {
				delay(delayToEnd)
			}
			// A result from a job superseded by a newer edit or store change is discarded.
			if (coJob == lastJob) {
				lastJob = null
				if (result.isOk) {
					progress.gone()
					if (isForReceipt) {
						val sum = result.data!!.getDouble(0.0, "sum")
						setTextFromDouble(sum)
					}
					val cachback = result.data!!.double("cashback_user_receives_amount")?.noZero
					val cachbackInOrder = result.data!!.double("cashback_user_receives_in_order_currency_amount")?.noZero
					val kickback = result.data!!.double("kickback_user_receives_amount")?.noZero
					val kickbackInOrder = result.data!!.double("kickback_user_receives_in_order_currency_amount")?.noZero
					// Shows the amount in the store currency when the in-order value is non-null
					// after noZero; otherwise shows the base amount labelled "KICKS".
					val cachbackCurrency = if (cachbackInOrder == null) "KICKS" else dataCurrency?.let { getCurrencyCode(it) }
					val kickbackCurrency = if (kickbackInOrder == null) "KICKS" else dataCurrency?.let { getCurrencyCode(it) }
					textCachback.text = black(gray(CharSequenceFactory.chars().size(14)).text("business_loyal_wizard_cachback_hint".str).space(Dimens.d4).size(16))
						.text("cashback".str + " ")
						.appendPriceText(cachbackInOrder ?: cachback ?: 0.0, cachbackCurrency)
					textKickback.text = black(gray(CharSequenceFactory.chars().size(14)).text("business_loyal_wizard_kickback_hint".str).space(Dimens.d4).size(16))
						.text("kickback".str + " ")
						.appendPriceText(kickbackInOrder ?: kickback ?: 0.0, kickbackCurrency)
					textCachbackPercent.text = FormatHelper.getPrice(result.data!!.double("cashback_user_receives_percent") ?: 0.0) + "%"
					textKickbackPercent.text = FormatHelper.getPrice(result.data!!.double("kickback_user_receives_percent") ?: 0.0) + "%"
					frameCachback.visible()
					frameKickback.visible()
					getUIButton(this@UIScreenLoyaltyForm).isEnabled = true
				} else {
					// Below 600 the error is final and progress hides. From 600 up, progress stays
					// visible while lastJob is null, so the periodic service retries.
					if (result.data!!.code_raw.toInt() < 600) {
						progress.gone()
						textStatus.text = ResponceUtil.GetError(result)
						textStatus.visible()
					} else {
						textStatus.text = ResponceUtil.GetError(result)
						textStatus.visible()
					}
				}
			}
		}
		lastJob = coJob
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The polling runs only while the view is attached.
		service.start(service.timeout)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		service.stop()
	}

	/**
	 * Every 3 seconds, reposts the runnable if progress is still visible and no request is
	 * pending.
	 */
	private val service = object : PeriodicTask() {
		override fun process() {
			if (progress.visibility == VISIBLE) {
				if (lastJob == null) {
					removeCallbacks(runnable)
					post(runnable)
				}
			}
		}

		override fun getTimeout(): Int {
			return 3 * 1000
		}
	}

	override fun pickPhoto(textAddPhoto: TextView, type: String, allowGallery: Boolean) {
		val data = PickFileParamsBuilder.scaledImage(1600)
		// A market gallery option is offered only for type "photo" and only when an
		// IMarketGalleryHelper is registered; its picked images are added directly.
		if (allowGallery) {
			if (type == "photo") {
				Helpers.get(IMarketGalleryHelper::class.java)?.let { marketGalleryProvider ->
					data.addCustomTitle("from_market_gallery_title".str) {
						toContent(marketGalleryProvider.createScreenMarketGallery(context, selectedStoreId) { images ->
							images.forEach {
								addPhotoView(it.key, "photo", it.value)
							}
						})
					}
				}
			}
		} else {
			data.noGallery()
		}
		textAddPhoto.pickFile(data.resultFile { result ->
			val bitmap = result!!.bitmap
			showProgress()
			PickFileHelper.uploadPickedFile(result) { uploadResult ->
				val url = uploadResult.url
				if (url != null) {
					// After a check photo uploads, its add button hides. If an ML option exists, a
					// number read from the bitmap prefills the sum via setTextFromDouble.
					if (type == "check") {
						textAddCheck.gone()
					}
					addPhotoView(url, type)
					if (type == "check") {
						val opt = getFirebaseMLOpt()
						if (opt == null) {
							hideProgress()
						} else {
							opt.analyzeBitmap(bitmap) {
								if (it != null) {
									setTextFromDouble(it)
								}
								hideProgress()
							}
						}
					} else {
						hideProgress()
					}
				} else {
					// A failed upload adds no view and only reports an error.
					ToastHelper.show("error".str)
					hideProgress()
				}
			}
		})
	}
}
