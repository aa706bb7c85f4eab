/*
 * Scanner screen that routes each scanned QR code. Values starting with "http" go to a spend
 * request, and then to an in-app spend URL. Values containing & or = are stored as receipt data.
 * Anything else opens a user search dialog filled with the scanned text. When the search
 * completes, the stored receipt decides the next screen: the loyalty form if a receipt is held,
 * the user screen if not. The receipt is cleared on construction and on detach from the window.
 */
package com.session.loyalty_form

import android.content.Context
import android.graphics.Color

import androidx.annotation.Keep

import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.session.core.interfaces.partnerRegistrationOpt
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenAppearance
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.Tests
import com.session.core.runUrl
import com.session.core.toContent
import com.session.registration.ui.UIScreenRegQR

import java.net.URLEncoder

@Keep
class UIScreenLoyaltyScanner(context: Context) : UIScreenRegQR(context, null, null), IScreenAppearance {

	private var receiptData: String? = null
	/**
	 * Each branch passes resume as the close callback, so scanning continues only after the
	 * progress or dialog closes.
	 */
	private fun onQrRead(context: Context, qr: String, resume: () -> Unit) {

		val splitPattern = "[&=]".toRegex()

		// The http check runs first, so a URL containing & or = takes the spend path, not the
		// receipt path.
		if (qr.startsWith("http"))
			showProgress(api.marketGiftsApi.GetGiftsSpend, Args(qr), { _ ->
				runUrl("/kick/spend?url=" + URLEncoder.encode(qr, "UTF-8"))
			}) .setCloseCallback(resume)
		else
			if (qr.contains(splitPattern)) {

				// Scanning the same receipt twice in a row keeps the stored value and shows a
				// different message.
				val messageKey = if (receiptData != qr) {
					setReceiptData(qr)
					"qr_info_scan_user"
				} else
					"qr_info_same_check_scanned"

                DialogMessage.show(context, getStr("warning"), getStr(messageKey)).setCloseCallback(resume)

			} else
				startDialog(context, qr, resume)
	}

	/**
	 * Null shows the plain "qr_info" text, and any non-null value shows "qr_info_scan_user".
	 */
	private fun setReceiptData(receiptData: String?) {
		setTextInfo(getStr(if (receiptData != null) "qr_info_scan_user" else "qr_info"))
		this.receiptData = receiptData
	}

	override fun getIcons(): ArrayList<DataShellIcon>
		{
			val icons2 = arrayListOf(
				DataShellIcon("ic_tab_qr_svg") {
                    runUrl("/myqr")
				}.apply {
					setSvgColor(Color.WHITE)
				})

			// With the test flag set, a document icon is inserted at index 0, ahead of the QR
			// icon.
			if (Tests.SkipBusinessReceiptScan)
				icons2.add(0, DataShellIcon("ic_document_svg") {
					startDialog(context, "K7187")
				}.apply {
					setSvgColor(Color.WHITE)
				})

			return icons2
		}

	override fun getScreenTopLayout() = TopLayout.Top

	override fun getScreenBottomLayout() = BottomLayout.Bottom

	override val helpOverlay get() = "qr_scanner".overlayByAppData()

	override fun getInAppUrl() = "/loyalty/scanner"

	/**
	 * Clears the receipt so that the screen starts without one when it is shown again.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		setReceiptData(null)
	}

	/**
	 * With text, the dialog is filled with it; with null, it opens in input mode.
	 */
	private fun startDialog(context: Context, text: String? = null, resume: (() -> Unit)? = null) {
		DialogUserSearch(context).apply {
			resume?.let { setCloseCallback(it) } // Колбэк на закрытие диалога

			if (text != null)
				setData(text)
			else
				setInputMode()

			// If no user matches, the dialog offers registration, and a registered user then opens
			// the loyalty user screen.
			onUserNotFound = { country, query ->
				DialogMessage.show(context,
						getStr("warning"),
						getStr("user_not_found"),
						true,
						getStr("register_user"), { _ ->
					val param = IPartnerRegistrationHelper.DataPartnerRegister(country, query, false) {
						toContent(UIScreenLoyaltyUser(context, it))
					}

					partnerRegistrationOpt?.createScreenReqPartner(context, param)?.also {
						toContent(it)
					}
				},
						getStr("cancel"), { _ -> })
			}

			// The test flag sends the user to the form without a receipt, even when one is stored.
			onComplete = { phone, email, details ->

				if (Tests.SkipBusinessReceiptScan)
					toContent(UIScreenLoyaltyForm(context, details, null))
				else
					if (receiptData != null)
						toContent(UIScreenLoyaltyForm(context, details, receiptData))
					else {
						// Phone is preferred over email, and if both are null the user screen gets
						// an empty string.
						val msg = phone ?: email ?: ""
						toContent(UIScreenLoyaltyUser(context, msg, details))
					}
			}
			show()
		}
	}

	override fun getBottomBarColor(): Int
		= 0xFFEAEAEA.toInt()

	init {
		// Every scanned value goes to onQrRead, with cancel used as its resume callback.
		setResultCallback { qr, cancel, context ->
			onQrRead(context, qr, cancel)
			true
		}
		addButton(getStr("reg_business_search_user")) { resume, _ ->
			startDialog(context, null, resume)
		}
		setReceiptData(null)
	}
}
