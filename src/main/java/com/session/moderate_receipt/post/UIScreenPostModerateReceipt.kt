/*
 * Shows the receipt attached to a post under moderation and lets the user correct its sum and,
 * where the store supports it, its check id. Loading runs in a chain: the post first, then its
 * store, then the order, which fills the editors, the cashback rows and the action history. Each
 * edit restarts a one-second timer; `run` then sends the form with putKicksOrder and redraws the
 * cashback rows from the reply. A form hash taken before and after the send drops replies the form
 * has already moved past. The helper's moderation status drives the button panel, whether the
 * editors can be edited, and the move to a result screen or back.
 */
package com.session.moderate_receipt.post

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.components.setRequest
import com.session.core.data.DataPost
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.extensions.visible
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.interfaces.api
import com.session.core.interfaces.isNeedModerate
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPriceEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.ui.shell.nav.setIgnoreNavigation
import com.session.core.utils.DateFormats
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResponceUtil
import com.session.core.utils.black
import com.session.core.utils.gray
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.session.moderate_receipt.ModerateErrorCallback
import com.session.posts.api.PostsApi
import com.session.posts.ui.UIItemPostTitle
import com.garraria.FormHashCalculator
import com.garraria.Paints
import com.garraria.chars
import com.garraria.d1
import com.garraria.d10
import com.garraria.d16
import com.garraria.d21
import com.garraria.d5
import com.garraria.d8
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.double
import com.garraria.updater.list
import com.garraria.updater.string
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor", "SetTextI18n")
class UIScreenPostModerateReceipt(context: Context, private val postId: Int) : BaseScreen(context), Runnable, ModerateErrorCallback {
    /**
     * The `!!` throws at construction if Helpers has no implementation registered for this
     * interface.
     */
    private val helper: IModerateReceiptHelper = Helpers.get(IModerateReceiptHelper::class.java)!!
    /**
     * Stays null until the first post result arrives; checkStatus and run return early while it is
     * null.
     */
    private var post: DataPost? = null;
    /**
     * Store response; supportCheckId and the cashback currency read it, so both fall back to
     * defaults until the store request completes.
     */
    private var storeData: DataResultDynamic? = null
    /**
     * Kept true while onSetOrder writes server values into the editors, so their watchers do not
     * treat the fill as a user edit and schedule a send.
     */
    private var notSendUIChanges = false
    /**
     * Null before the first checkStatus, so the first status seen never triggers navigation; later
     * calls compare against it.
     */
    private var lastStatus: ModerateReceiptStatus? = null
    /**
     * Set at the end of init so that only the first onSetOrder plays the layout animation.
     */
    private var isFirstLinearSet = false
    /**
     * Keeps a second cannot-moderate dialog from opening if onSetPost runs again while one is
     * still shown.
     */
    private var dialogCannotModerate = false

    private val linear = getUILinear(this)
    private val postHeader = UIItemPostTitle(context).also { it.setHasTitleText(false) }
    private val priceEditor = UIPriceEditor(context)
    private val checkIdEditor: UIEditor =
        UIEditor(context).apply {
            setupTheme(UIEditor.Theme.BLACK)
            PaintsSessia.SetBlack(this, 16)
            addTextWatcher {
                if (!notSendUIChanges) {
                    performRunnable()
                }
            }
        }

    /**
     * Combined row that expands or collapses the two detail rows below it; arrowOpen mirrors that
     * state.
     */
    private val cashbackKickbackView = ReceiptSummaryView(context).apply {
        arrowOpen = false
        click {
            // The visibility of cashbackView serves as the open flag. Referring to it here works
            // because the click runs only after every field is initialised.
            if (cashbackView.visibility == View.VISIBLE) {
                hideCashbackView()
            } else {
                cashbackView.visible()
                kickbackView.visible()
                arrowOpen = true
            }
        }
    }

    /**
     * Tapping either detail row collapses both of them, just as the combined row does.
     */
    private val cashbackView = ReceiptSummaryView(context).apply {
        click {
            hideCashbackView()
        }
    }

    private val kickbackView = ReceiptSummaryView(context).apply {
        click {
            hideCashbackView()
        }
    }

    private val statusView = UIItemNameValue(context)
    private val typeView = UIItemNameValue(context)
    private val dateView = UIItemNameValue(context)
    private val toPostView = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        setText(getStr("view_the_post"))
        click {
            "/post/$postId".runUrl()
        }
    }
    private val historyView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
    }

    /**
     * Shows the server error from the last send; it is hidden again on a new edit or on a
     * successful reply.
     */
    private val textPriceStatus = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, -0x2AA8BB)
    }

    private val panelButtons = UIPanelButtons(context)

    /**
     * Views are added in display order; the post request comes last so its result finds every view
     * already in place.
     */
    init {
        setBackgroundColor(Color.WHITE)
        getUIBottomFrame(this).addView(panelButtons)
        linear.addView(postHeader, LPL.createMW().get())

        linear.addView(TextView(context).apply {
            PaintsSessia.SetGray(this, 12)
            text = getStr("business_loyal_wizard_ordersum_hint")
        }, LPL.createMW().margins(d16, d10, d16).get())
        linear.addView(priceEditor, LPL.createMW().margins(d16, 0, d16).get())
        linear.addView(textPriceStatus, LPL.createMW().margins(d16, d10, d16).get())
        textPriceStatus.gone()
        priceEditor.setOnPriceChanged { if(!notSendUIChanges){performRunnable()} }

        linear.addView(checkIdEditor, LPL.createMW().margins(d16, d10, d16).get())
        // Hidden until the store result reports that check ids are supported.
        checkIdEditor.gone()

        linear.addView(cashbackKickbackView, LPL.createMW().margins(0, d5, 0).get())
        linear.addView(cashbackView, LPL.createMW().margins(0, 0, 0).get())
        linear.addView(kickbackView, LPL.createMW().margins(0, 0, 0).get())
        cashbackView.gone()
        kickbackView.gone()
        linear.addView(View(context).apply {
            setBackgroundColor(0x28000000)
        }, LPR.create(d1).margins(d21, 0, d21).get())
        linear.addView(typeView, LPL.createMW().margins(0, 0, 0).get())

        linear.addView(dateView, LPL.createMW().margins(0, 0, 0).get())
        linear.addView(statusView, LPL.createMW().margins(0, 0, 0).get())

        linear.addView(toPostView, LPL.createMW().margins(d16, 0, d16).get())
        linear.addView(historyView, LPL.createMW().margins(d16, d10, d16, d16).get())

        // The loaded post is handed to onSetPost, which starts the store and order requests.
        setRequest(this, PostsApi.post, Args(postId)) {
            onSetPost(it)
        }.setShowCacheUntilProgress(true).setTransparentProgress()
        isFirstLinearSet = true
    }

    override fun getTitle(): CharSequence? = getStr("moderate_receipt_title")
    override fun getInAppUrl(): String = "/post/moderate/$postId"

    /**
     * Re-checks on reattach so that a status change that happened while the screen was detached
     * still updates the panel or navigates.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkStatus()
    }

    /**
     * Resolves the status through the helper and pushes it to the panel. It navigates only when a
     * previous status exists, the new one differs from it, and the raw status differs from the
     * resolved one. Approved and Canceled open UIScreenModerateSuccess with true or false,
     * NeedModerateSkipped goes back, and every other status only updates the editors.
     */
    private fun checkStatus() {
        val mpost = post ?: return
        val status = helper.getStatus(mpost)
        val statusRaw = helper.getStatusRaw(mpost)
        val canEdit = status.isNeedModerate
        panelButtons.setStatus(status)
        lastStatus?.let {
            if (status != it) {
                if (statusRaw != status) {
                    when (status) {
                        ModerateReceiptStatus.Approved -> {
                            setIgnoreNavigation(this)
                            toContent(UIScreenModerateSuccess(context, true))
                        }

                        ModerateReceiptStatus.Canceled -> {
                            setIgnoreNavigation(this)
                            toContent(UIScreenModerateSuccess(context, false))
                        }

                        ModerateReceiptStatus.NeedModerateSkipped -> {
                            requestBack(this)
                        }

                        else -> {}
                    }
                }
            }
        }
        // The sum and check id stay editable only while the status still needs moderation.
        checkIdEditor.isEnabled = canEdit
        priceEditor.isEnabled = canEdit
        lastStatus = status
    }

    /**
     * False until the store has loaded, which also hides the check id in sends and in the form
     * hash.
     */
    private val supportCheckId: Boolean
        get() = storeData?.let {
            it.bool("support_check_id")
        } ?: false

    private val supportCheckIdName: String?
        get() = storeData?.let {
            it.string("support_check_id_name")
        }

    private fun hideCashbackView() {
        cashbackView.gone()
        kickbackView.gone()
        cashbackKickbackView.arrowOpen = false
    }

    /**
     * Fills the form from an order. A missing sum becomes 0.0, and the check id is written only
     * when the store supports it. notSendUIChanges brackets the writes so the fill sends nothing
     * back.
     */
    private fun onSetOrder(order: DataResultDynamic) {
        notSendUIChanges = true
        priceEditor.setPrice(order.double("sum") ?: .0)
        priceEditor.setCurrency(order.string("currency"))
        if (supportCheckId) {
            checkIdEditor.setText(order.string("check_id") ?: "")
        }
        typeView.setData(getStr("type"), order.string("type", "name"))

        // A missing or empty log leaves the history text empty. Each entry appends its description
        // and then, in gray, its relative date; an unparsable date shows as empty.
        val logsList = order.list("log")?.takeIf { it.isNotEmpty() }
        val historyText = logsList?.let {
            val summary = chars().medium().black().text(getStr("action_history")).space(d8).size(14).regular()
            it.forEach { dyn ->
                val formatDate = dyn.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "action_date")
                val relativeDate = formatDate?.let { date -> DateFormats.getRelativeDate(date) } ?: ""
                summary.black().text(dyn.string("action_description").orEmpty()).text(" ")
                    .gray().text(relativeDate).space(d8)
            }
            summary
        }
        historyView.text = historyText ?: ""
        notSendUIChanges = false
        if (isFirstLinearSet) {
            isFirstLinearSet = false
            // Posted to the view's queue so the animation runs after this fill has finished, not
            // partway through it.
            post {
                LinearLayoutUtils.setAnimations(linear)
            }
        }
    }

    /**
     * Missing values count as 0.0, and the currency comes from the store rather than the order.
     * Example: cashback 3% worth 15.0 and kickback 2% worth 10.0 show as 5% and 25.0 on the
     * combined row at size 16, with each part on its own size-14 row.
     */
    private fun onSetOrderToCashbackSection(order: DataResultDynamic) {
        panelButtons.setOrder(order)
        val currency = storeData?.string("currency")
        val cashbackPercent = order.double("cashback_user_receives_percent") ?: 0.0
        val kickbackPercent = order.double("kickback_user_receives_percent") ?: 0.0
        val cashbackReceives = order.double("cashback_user_receives_in_order_currency_amount") ?: 0.0
        val kickbackReceives = order.double("kickback_user_receives_in_order_currency_amount") ?: 0.0

        cashbackKickbackView.setData(
            getStr("cashback") + " " + getStr("and") + " " + getStr("kickback"),
            cashbackPercent + kickbackPercent,
            cashbackReceives + kickbackReceives,
            currency, 16)
        cashbackView.setData(
            getStr("cashback"),
            cashbackPercent,
            cashbackReceives,
            currency, 14)
        kickbackView.setData(
            getStr("kickback"),
            kickbackPercent,
            kickbackReceives,
            currency, 14)
    }
    /**
     * Stores the post and fills the header, date and status, falling back to the kickbacks status
     * name when the helper gives no replacement.
     */
    private fun onSetPost(model: DataPost) {
        post = model
        val storeId = model.order?.store_id

        val orderId = model.order?.id
        postHeader.setData(model)
        dateView.setData(getStr("date"), model.publishDate?.let { DateFormats.getRelativeDate(it) })
        var statusValue = helper.getReplacedStatusName(model)
        if(statusValue == null){
            statusValue = model.kickbacks?.status_name
        }
        statusView.setData(getStr("status"), statusValue)
        panelButtons.setPost(model)
        checkStatus()
        // If can_moderate is false or null, a dialog whose OK button goes back is shown, and the
        // store and order are not loaded. Its close callback clears the flag so a later result can
        // show it again.
        if(model.kickbacks?.can_moderate != true){
            if(!dialogCannotModerate){
                dialogCannotModerate = true
                DialogMessage.show(context, getStr("warning"), getStr("moderate_receipt_cant_moderate"), false, getStr("ok")) {
                    requestBack(this)
                }.setCloseCallback { dialogCannotModerate = false }
            }
            return
        }
        // The order is requested only inside the store callback, so supportCheckId is known before
        // onSetOrder decides whether to fill the check id.
        setRequest(
            this,
            api.marketApi.getStore,
            Args(storeId),
        ) { store ->
            storeData = store
            if (supportCheckId) {
                checkIdEditor.setHintText(supportCheckIdName ?: "")
                checkIdEditor.visible()
            } else {
                checkIdEditor.gone()
            }
            setRequest(
                this,
                api.moderateReceiptApi.getKicksOrder,
                Args(storeId, orderId),
            ) {
                onSetOrder(it)
                onSetOrderToCashbackSection(it)
            }.setShowCacheUntilProgress(true).setTransparentProgress()
        }.setShowCacheUntilProgress(true).setTransparentProgress()
    }


    /**
     * Runs after the debounce delay. Without a store or order id there is nothing to send, so the
     * pending flag is cleared at once.
     */
    override fun run() {
        val storeId = post?.order?.store_id
        val orderId = post?.order?.id
        if(storeId == null || orderId == null){
            waitForChanging = false
            return
        }
        launch{
            // The hash taken here is compared after the await. If the user edited the form during
            // the send, the reply is dropped and waitForChanging stays true for the newer run
            // already scheduled.
            val formHash = calculateFormHash()
            // Only the price and, when supported, the check id are sent; the other argument
            // positions are null.
            val response = sendAsync<DataResultDynamic>(api.moderateReceiptApi.putKicksOrder, *api.moderateReceiptApi.argsPutKicksOrder(
                storeId, orderId, null, priceEditor.getPrice(), if(supportCheckId) checkIdEditor.text.toString() else null, null, null
            )).await()
            if(formHash != calculateFormHash()){
                return@launch
            }
            if(response.isOk){
                textPriceStatus.gone()
                // Assumes a successful reply always carries data; the reply refreshes the cashback
                // rows and button panel but not the editors.
                onSetOrderToCashbackSection(response.data!!)
            } else {
                textPriceStatus.visible()
                textPriceStatus.text = ResponceUtil.GetError(response)
            }
            waitForChanging = false
        }
    }

    /**
     * Hashes the current price with the check id, or with null when check ids are unsupported, so
     * that hidden text has no effect.
     */
    private fun calculateFormHash(): Int{
        val checkId = if(supportCheckId){
            checkIdEditor.text
        } else {
            null
        }
        return FormHashCalculator.Get(priceEditor.price, checkId)
    }

    /**
     * Removing the callback before posting restarts the timer. Example: three keystrokes 300 ms
     * apart produce a single send, one second after the last keystroke.
     */
    private fun performRunnable(){
        waitForChanging = true
        textPriceStatus.gone()
        removeCallbacks(this)
        postDelayed(this, 1000)
    }

    /**
     * Set while an edited value waits to be sent; the panel buttons are debounced meanwhile.
     */
    private var waitForChanging = false
        set(value) {
            // Mirrors the flag into the panel so its buttons are debounced while an edit is
            // pending or being sent.
            field = value
            panelButtons.setDebouncing(value)
        }

    /**
     * Returns false for a post other than this screen's, leaving it unhandled; for this post it
     * shows the error dialog and returns true.
     */
    override fun onModerateError(
        post: DataPost,
        response: Request.RequestResponse<DataResultDynamic>
    ): Boolean {
        if(post.id == null || post.id != postId){
            return false
        }
        DialogMessage.show(context, getStr("warning"), ResponceUtil.GetError(response))
        return true
    }

    override fun handle(eventId: Int, `object`: Any?) {
        super.handle(eventId, `object`)
        // A moderation event re-runs checkStatus, which may navigate away if the status has
        // changed.
        if(IModerateReceiptHelper.eventModeration == eventId){
            checkStatus()
        }
    }
}
