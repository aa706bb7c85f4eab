/*
 * Builds and runs a support-ticket form screen with a category spinner, name, email, phone and
 * message editors, an optional read-only prefix text, and an image selector holding up to three
 * items. The name editor is shown only when there is no session token. Every editor's text watcher
 * and each category change call checkButtonState, which enables the create button only once the
 * required fields are filled. Creating a ticket sends SupportApi.createTicket; on success it posts
 * each uploaded image as a separate message to the new ticket, calls parseHelper and leaves the
 * screen. The isBackBlocked flag, set in init and cleared on send or discard, decides whether
 * pressing back first asks to send the unsent ticket.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.Core
import com.session.core.Events
import com.session.core.api.RequestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getEncoded
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.parseHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasSupportButton
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIContentFrame
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.ImageSelectorSettings
import com.session.core.utils.imageselector.UIImageSelector
import com.session.support.SupportHelper
import com.session.support.api.SupportApi
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.DeviceInfo
import com.garraria.EventsUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A categoryIdHardcoded of -1 means no preset category, so the user picks one from the dialog. Any
 * other value becomes the starting categoryId, and a value of zero or more also locks the spinner.
 */
@SuppressLint("ResourceType")
class UIScreenSupportCreateTicket(
    context: Context,
    private val categoryIdHardcoded: Int = -1,
    private val messagePrefix: String?,
    private val messageText: String?,
) : BaseScreen(context), IScreenOnKeyBack,
    IScreenHasSupportButton {
    /**
     * Holds the current selection: it starts at the preset value and is replaced by
     * showSpinnerDialog. checkButtonState treats any negative value as no category.
     */
    private var categoryId = categoryIdHardcoded
    private lateinit var editMail: UIEditor
    private lateinit var editPhone: UIEditor
	private lateinit var editName: UIEditor
	internal lateinit var editMessage: UIEditor
	internal var imageSelector: UIImageSelector
    private var btCreateTicket: UIButtonMigration
    private lateinit var spinner: UISpinner

    /**
     * Runs each time the screen attaches. With a preset category it only fetches that category's
     * display name; otherwise it opens the category picker straight away.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (categoryId!=-1){
            setCategoryAsync()
        }else{
            showSpinnerDialog()
        }
    }
    /**
     * Email is not required. Example: with no token, a blank name, phone "123", message "hi" and
     * categoryId 3, the button stays disabled because the name check fails; with a token the same
     * input enables it.
     */
    private fun checkButtonState(){
        val isEnabledName = if (Core.token.isNotEmpty()) {
            true
        }else {
            editName.text.isNotBlank()
        }
        btCreateTicket.isEnabled = (editPhone.text.isNotBlank() && editMessage.text.isNotBlank()
                && categoryId >= 0 && isEnabledName)
    }

    private var isBackBlocked:Boolean = false



    /**
     * Builds the button and image selector before getFormView runs, which adds imageSelector to
     * the layout and assigns the lateinit editors and spinner.
     */
    init {
        btCreateTicket = getUIButton().apply {
            this.isEnabled = false
            this.text = getStr("ui_support_create_new_ticket_button_text")
            click { createTicket() }
        }


        imageSelector = UIImageSelector(
            context, ImageSelectorSettings().apply {
                this.maxItems = 3
                this.maxGrid = 3
                this.isWithVideo = true
                this.cellAspect = 1.0
                this.sideMargins = Dimens.d14
                this.cropType = null
                // createTicket sends only selector items whose url is non-null, and only after the
                // ticket exists.
                this.isUploadToServer = true
            })
        // Property initializers and init blocks run in declaration order, so the false from the
        // field declaration is applied first and then overwritten here.
        isBackBlocked = true
        setBackgroundColor(Color.WHITE)
        getUIContentFrame().addView(getFormView(),LPR.create().get())
    }


    private fun createTicket() {
        // With a token, the stored SupportHelper.userName takes precedence, and the name editor,
        // which is then not on screen, is only a fallback.
        val userName = if(Core.token.isNotEmpty())
            SupportHelper.userName ?: editName.text.toString() else editName.text.toString()
        // Example: prefix "Order 12" and text "hi" give "Order 12\nhi"; a null prefix adds
        // nothing.
        val message = messagePrefix?.let {
            "$messagePrefix\n"
        }.orEmpty() + editMessage.text
		// member_id is null when no profile is cached.
		val eventID = SupportApi.ArgsCreateTicket(categoryId,
			RequestProfile.cacheData?.member_id,
			userName,
            editMail.text.toString(),
			editPhone.text.toString(),
			DeviceInfo.getOsReleaseVersion(),
			DeviceInfo.getDeviceName(),
			DeviceInfo.getAppVersionName(),
			message,
			null)
		// The block receives the createTicket response as it, and every image message below is
		// built from fields of that response.
		showProgress(SupportApi.createTicket, eventID) {
			GlobalScope.launch(Dispatchers.Main) {
                // attach the uploaded images to the new ticket one by one
                val images = imageSelector.list.mapNotNull { it.url }
                // Images are sent one at a time: each waits one second, then join() suspends until
                // that send finishes before the next one starts.
                if (images.isNotEmpty()) {
                    showProgress()
                    images.forEach { image ->
                        delay(1000)
                        // Built from the response: generated_user_id defaults to an empty string,
                        // id defaults to -1, and the flag is true only when status_id equals 4.
                        val textParams = SupportApi.TicketParams(
                            it.getString("", "generated_user_id"),
                            it.getInteger(-1, "id").toInt(),
                            it.getString(null, "category", "name"),
                            it.getInteger(null, "status_id") == 4,
                            it.getInteger(null, "category", "id"),
                        )
                        SupportApi.sendMessage.sendAsync(*SupportApi.ArgsSendMessage(textParams, image)).join()
                    }
                    hideProgress()
                }
                parseHelper.sendSupportMessage(null, editMessage.text.toString())
                // Clearing the flag before requestBack makes isBlockBack return false, so the
                // screen closes without the unsent-ticket prompt.
                isBackBlocked = false
                requestBack()
				DialogMessage.show(context,
					getStr("warning"),
					getStr("message_to_support_sent"))

			}
		}
        // These saves sit outside the success callback, so they do not wait for or depend on the
        // request's result.
        if(Core.token.isEmpty()) {
            SupportHelper.saveUserName(editName.text.toString())
        }
        SupportHelper.saveSupportMail(editMail.text.toString())
    }

    private fun getFormView(): View {
        val root = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
        }

        spinner = UISpinner(context)
            .apply {
                setHintText(getStr("ui_support_create_new_ticket_spinner_title"))
				editor.setupTheme(UIEditor.Theme.BLACK)
                // A preset category of zero or more locks the spinner; otherwise tapping it
                // reopens the picker.
                if (categoryIdHardcoded >= 0) {
                    isEnabled = false
                    alpha = 0.5f
                }else{
                    click { showSpinnerDialog() }
                }
            }
        root.addView(spinner, LPL.createMW()
            .margins(Dimens.d28, Dimens.d16, Dimens.d20)
            .get())
        // Created even when a token exists, because createTicket and checkButtonState read it, but
        // only added to the layout without a token. Its text is set before the watcher is
        // attached, and checkButtonState reads editPhone and editMessage, which are assigned
        // further down.
        editName = UIEditor(context).apply {
            this@apply.setText(SupportHelper.userName)
			this@apply.setHintText(getStr("ui_support_create_ticket_name_hint"))
			this@apply.setupTheme(UIEditor.Theme.GRAYFORM)
            addTextWatcher {
                checkButtonState()
            }
        }
        if (Core.token.isEmpty()) {
            root.addView(editName, LPL.createMW()
                .margins(Dimens.d20, Dimens.d16, Dimens.d20)
                .get())
        }
        editMail = UIEditor(context).apply {
            this@apply.setText(SupportHelper.userEmail)
            this@apply.setSelection(this@apply.length())
            setHintText(getStr("email"))
            setupTheme(UIEditor.Theme.GRAYFORM)
            addTextWatcher {
                checkButtonState()
            }
        }
        root.addView(editMail, LPL.createMW()
            .margins(Dimens.d20, Dimens.d16, Dimens.d20)
            .get())
        editPhone = UIEditor(context).apply {
            this@apply.setText(SupportHelper.userPhone)
            this@apply.setSelection(this@apply.length())
            inputType = InputType.TYPE_CLASS_PHONE
			this@apply.setHintText(AppResources.getStr("phone"))
			setupTheme(UIEditor.Theme.GRAYFORM)
            addTextWatcher {
                checkButtonState()
            }
        }

        root.addView(editPhone, LPL.createMW()
            .margins(Dimens.d20, Dimens.d16, Dimens.d20, Dimens.d16)
            .get())
        editMessage = UIEditor(context).apply {
            addLinksWatcher()
			setText(messageText ?: "")
            setSelection(length())
			setHintText(AppResources.getStr("message"))
			setupTheme(UIEditor.Theme.GRAYFORM)
			// TOP and LEFT share no bits, so adding them gives the same value as combining the
			// flags.
			gravity = Gravity.TOP + Gravity.LEFT
            isSingleLine = false
            addTextWatcher {
                checkButtonState()
            }
        }
        // The prefix is shown read-only above the message editor and is prepended to the text only
        // when the ticket is sent.
        messagePrefix?.let {
            root.addView(
                TextView(context).apply {
                    PaintsSessia.SetBlack(this, 14)
                    setPadding(Dimens.d8, 0, Dimens.d5, Dimens.d8)
                    text = it.getWithStickersMediaAndLinks(this, -0x6d991c)
                },
                LPL.createMW()
                    .margins(Dimens.d20, 0, Dimens.d20)
                    .get()
            )
        }
        root.addView(editMessage, LPL.createMW()
            .margins(Dimens.d20, 0, Dimens.d20)
            .get())
        root.addView(imageSelector, LPL.createMW()
            .marginTop(Dimens.d10)
            .get())
        // Chains focus from field to field; editName is linked even when it is not in the layout.
        editName.nextEditor = editMail
        editMail.nextEditor = editPhone
        editPhone.nextEditor = editMessage


        // Wrapped in a ScrollView so the form can scroll when it is taller than the content frame.
        return ScrollView(context).apply { addView(root) }
    }

	/**
	 * The view argument is not read. Send passes hide = false, so the screen stays until
	 * createTicket's success callback calls requestBack; Cancel fires the requestBack event at
	 * once.
	 */
	private fun hideAndBack(view: View,hide:Boolean = true) {
        isBackBlocked = false
        if (hide) {
            EventsUtils.Event(Events.requestBack)
        }
    }

    /**
     * Fetches the category list as a map keyed by id and shows the name stored for categoryId. If
     * the entry or its name is missing, the spinner text stays unchanged.
     */
    private fun setCategoryAsync(): Job = launch {
        val item = SupportApi.ticketCategories.getMapInline(args = *Args(Language.code()))
            .await()?.get(categoryId)
        item?.getString(null, "name")?.let {
            spinner.text = it
            checkButtonState()
        }
    }

    private fun showSpinnerDialog() {
        val eventID = Args(Language.code())
        DialogRequestList(context).apply {
            setTitle(getStr("ui_support_create_ticket_category_dialog_title"))
            setData(SupportApi.ticketCategories, eventID, Dimens.d400, true)
            // Reads the picked row from the cached response at the same position in its "items"
            // array. The dialog closes even when the row has no id, leaving the previous selection
            // in place.
            listView.setOnItemClick { _, position, _ ->
                SupportApi.ticketCategories.getCacheData(*eventID)?.apply {
                    val item = getItem("id", null, "items", position)
                    item?.getInteger(null, "id")?.let {
                        categoryId = it
                        spinner.text = item.getString("", "name")
                        checkButtonState()
                    }
                }
                hide()
            }
            show()
        }
    }

    /**
     * Prompts only while back is blocked and the form is complete, so an incomplete form or an
     * already sent ticket lets back proceed. When the prompt shows, the return value is true
     * because isBackBlocked was checked just above.
     */
    override fun isBlockBack():Boolean {
        if (!isBackBlocked || !btCreateTicket.isEnabled) return false
        DialogMessage.show(
            context,
            getStr("warning"),
            getStr("ui_support_dialog_on_back_message"),
            false,
            getStr("send").toUpperCase(),
            View.OnClickListener {
                hideAndBack(it,hide = false)
                createTicket()
            },
            getStr("cancel").toUpperCase(),
            View.OnClickListener {
                hideAndBack(it)
        })
        return isBackBlocked
    }

    override fun handle(value: Int, data: Any?) {
    }

    override fun getTitle(): CharSequence? {
        return getStr("ui_support_create_ticket_title")
    }


    override fun hasSupportButton(): Boolean {
        return false
    }

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    /**
     * Example: preset category 5 with no prefix gives "/support/new5"; with a prefix, "|" and the
     * encoded prefix follow the number. Without a preset the path stays "/support/new".
     */
    override fun getInAppUrl(): String {
        var url  = "/support/new"
        if (categoryIdHardcoded!=-1) {
            url += "$categoryIdHardcoded${messagePrefix?.let { "|"+messagePrefix.getEncoded() }.orEmpty()}"
        }
        return url
    }

    /**
     * Resolves to a map built by createMap from either the cached result for args or a fresh
     * request; a failed request yields null. Because the vararg follows defaulted parameters,
     * callers pass it by name as args.
     */
    fun Request<DataResultDynamic>.getMapInline(itemId: String = "id",
                             arrayName: String = "items",
                             subtype: String? = null,
                             useCache:Boolean =true,
                             vararg args: Any?
    ): Deferred<HashMap<Int, DataResultDynamic.DataItemDynamic>?> = GlobalScope.async(Dispatchers.Main){
    return@async if (useCache && hasCache(*args)){
        getCacheData(*args)?.createMap(itemId, arrayName,subtype)
    } else {
        val await = sendAsync(*args).await()
        if (await.isOk){
            await.data.createMap(itemId, arrayName,subtype)
        } else null
    }
}
}
