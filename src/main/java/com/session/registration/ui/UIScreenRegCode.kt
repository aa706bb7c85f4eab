/*
 * Screen where the user enters the verification code sent to the phone held in data. The init
 * block builds a scrollable column with an info text, a code editor and an optional "not received"
 * link, and pins a continue button under it. Tapping continue, pressing Done or Enter, or
 * receiving an SMS code event all go through onButtonClick, which sends the code with
 * RequestCodeSend. The isRequest flag lets only one request run at a time. When data arrives with
 * waitCall set, the screen asks for a call-back code on start and shows a waiting dialog.
 * Core.waitCode keeps the params with that flag cleared until back is pressed.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.Events
import com.session.core.UIButtonGradientBig
import com.session.core.api.RequestCallSmsCode
import com.session.core.api.RequestCodeSend
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultCodeSend
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.registration.activity.ActivityRegToken
import com.garraria.AbstractActivity
import com.garraria.AppResources
import com.garraria.CharsStyler
import com.garraria.DeviceInfo
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.KeyboardUtil
import com.garraria.Paints
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("ResourceType")
class UIScreenRegCode(context: Context, private val data: DataParamCodeValidate) : BaseScreen(context), AbstractActivity.EventListener, IScreenOnKeyBack {
    /**
     * Set by showWaitCallDialog and nulled by that dialog's close callback; onStop hides it if it
     * is still open.
     */
    private var dialogWaitCall: DialogMessage? = null
    private val textInfo: TextView
    private lateinit var editorCode: UIPatterEditor
    private val textCallSms: TextView
    private lateinit var buttonContinue: UIButtonGradientBig
    /**
     * Copied from data before data's own flag is cleared. It picks the in-app URL, whether the
     * link is added, and whether SMS code events are applied.
     */
    private var waitCall: Boolean = false
    private lateinit var scrollView: ScrollView
    private lateinit var linearLayout: LinearLayout
    /**
     * compareAndSet in onButtonClick claims this flag, so the button, the IME action and the SMS
     * event cannot start two requests at once.
     */
    private val isRequest = AtomicBoolean(false)

    override fun getBottomBarColor(): Int
        = -1

    override fun getTitle(): CharSequence
        = getStr("registration")

    override fun getScreenBottomLayout(): BottomLayout
        = BottomLayout.Bottom

    /**
     * The path follows waitCall as it was read at construction, not the cleared value now in data.
     */
    override fun getInAppUrl(): String
        = if (waitCall) "/login/wait_for_call" else "/login/code"

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {
        if (dialogWaitCall != null)
            dialogWaitCall!!.hide()
    }

    /**
     * Pressing back drops the saved code params and returns false, so the back action still goes
     * ahead.
     */
    override fun isBlockBack(): Boolean
        {
            Core.waitCode.clear()
            return false
        }

    override fun onDestroy() {

    }

    init {
        textInfo = TextView(context)
        textInfo.gravity = Gravity.CENTER
        textInfo.text = CharsStyler.create(AppResources.getStr("enter_sms") + "\n", 19, -0x1000000)
                .append("+" + data.countryCode + " " + data.phone + "\n\n", 21, -0x9ec402)
                .append(AppResources.getStr("phone_code_info_part2"), 16, -0x666667)
                .get()

        Paints.SetText(textInfo, "OpenSans-SemiBold.ttf", 19, -0x1000000)

        editorCode = UIPatterEditor(context, "")
        editorCode.setInputType(InputType.TYPE_CLASS_PHONE)

        editorCode.setupTheme(UIEditor.Theme.BLACK)
        editorCode.gravity = Gravity.CENTER

        editorCode.setDisabledLine()
        editorCode.setPadding(Dimens.d5, editorCode.paddingTop, Dimens.d5, editorCode.paddingBottom)

        // This catches both the IME Done action and a hardware Enter key-down. It closes the
        // keyboard, then submits, and returns true for either case.
        editorCode.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtil.Close(textView)
                onButtonClick()
                return@setOnEditorActionListener true
            }
            false
        }
        editorCode.addTextChangedListener(CodeTextWatcher(editorCode, this))

        textCallSms = TextView(context)
        PaintsSessia.SetText(textCallSms, 14, -0x9ec402)
        textCallSms.gravity = Gravity.CENTER_HORIZONTAL
        textCallSms.setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d10)

        var phoneReg = getStr("reg_sms_not_received")
        textCallSms.text = Html.fromHtml("<u>$phoneReg</u>")

        // The view is tagged with IgnoreStack before the event is sent, and the same data object
        // goes along with it.
        textCallSms.click {
            setTag(UIBaseNavShell.IgnoreStack)
            sendEvent(ActivityRegToken.eventGoToRegSmsScreen, data)
        }
        textCallSms.setExcludeKeyboardCloser()
        buttonContinue = UIButtonGradientBig(context)
        buttonContinue.setText(AppResources.getStr("continue_"))
        buttonContinue.click {
            onButtonClick()
        }

        setupCodePatternStyle()

        // The wait-for-call flag is consumed once before the data is persisted
        waitCall = data.waitCall
        // Since the flag is cleared before saving, the copy stored in Core.waitCode has waitCall
        // false.
        data.waitCall = false
        Core.waitCode.save(data)

        // The button is added first so the scroll view can be anchored above it; its bottom margin
        // also includes Display.bottomPadding.
        addView(buttonContinue, LPR.createMW().bottom().margins(Dimens.d16, 0, Dimens.d16, Dimens.d16 + Display.bottomPadding).get())


        scrollView = ScrollView(context)
        addView(scrollView, LPR.create().above(buttonContinue).commit())

        linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(linearLayout)

        // The top margin shrinks from d60 to d30 on low-aspect displays.
        linearLayout.addView(textInfo, LPL.createMW().margins(Dimens.d20, if (AppConst.isLowAspect) Dimens.d30 else Dimens.d60, Dimens.d20).get())
        if (!waitCall) {
            // The "not received" link appears only after a delay
            linearLayout.addView(textCallSms, LPL.createMW().get())
            textCallSms.gone()
            // The link becomes visible 15000 ms (15 s) after the screen is built.
            postDelayed({ textCallSms.visible() }, 15000)
        }
        linearLayout.addView(editorCode, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).margins(Dimens.d20, if (AppConst.isLowAspect) Dimens.d10 else Dimens.d20, Dimens.d20).get())
        // Opening the keyboard is posted with a 100 ms delay rather than done at once.
        postDelayed({ KeyboardUtil.Open(editorCode) }, 100)

        // In wait-call mode the call-back request starts as soon as the screen is built.
        if (waitCall) {
            showCallBackCodeSmsDialog()
        }
    }

    /**
     * The pattern has 7 underscore slots in developer mode and 4 otherwise. symbolCount returns
     * the same count.
     */
    private val codePattern: String
        get() = if (Core.developer.get() as Boolean) "_ _ _ _ _ _ _" else "_ _ _ _"

    private val symbolCount: Int
        get() = if (Core.developer.get() as Boolean) 7 else 4

    /**
     * Spaces and underscores are stripped before the length check. For example, "1 2 3 4" becomes
     * "1234", length 4, and is sent. "1 2 _ _" becomes "12", which is too short, so the flag is
     * released at once. The minimum stays 4 whatever the pattern length.
     */
    internal fun onButtonClick() {
        if (isRequest.compareAndSet(false, true)) {
            var code = editorCode.text.toString().replace(" ", "").replace("_", "")

            if (code.length >= 4) {
                // The request gets phone, countryId, countryCode and the code, and its success
                // callback is empty. The error handler returns true only when code_raw is 403,
                // after showing the code-error dialog.
                RequestCodeSend.showProgress(Args(data.phone, data.countryId, data.countryCode, code)) {
                }.setOnError {
                    if ((it.data as DataResultCodeSend?)?.code_raw == 403) {
                        DialogMessage.show(context, getStr("reg_code_error_title"), getStr("reg_code_error_message"))
                        true
                    } else
                        false
                }.setCloseCallback {
                    // The guard is released when the progress request closes, which allows another
                    // submit.
                    isRequest.set(false)
                }
            } else {
                isRequest.set(false)
            }
        }
    }

    private fun setupCodePatternStyle() {
        // Text size is 35 in developer mode or on low-aspect displays, and 40 otherwise. The
        // minimum symbols and the pattern are reset from the current developer flag.
        val textSize = if ((Core.developer.get() as Boolean || AppConst.isLowAspect)) 35 else 40
        Paints.SetText(editorCode, "monospace", textSize, -0x1000000)
        editorCode.setMinSymbols(symbolCount)

        editorCode.setPattern(codePattern)
    }


    /**
     * The number is sent as "+" plus countryCode plus PhoneUtils.getClearPhone of the phone,
     * together with the device ID. Success opens the waiting dialog. A code_raw of 418 shows the
     * call-limit dialog, and that error handler returns true.
     */
    private fun showCallBackCodeSmsDialog() {
        RequestCallSmsCode.showProgress(RequestCallSmsCode.Args("+" + data.countryCode + PhoneUtils.getClearPhone(data.phone), DeviceInfo.ID()), {
            showWaitCallDialog()
        }).setOnError {
            if ((it?.data as DataResultDynamic?)?.code_raw == 418) {
                DialogMessage.show(context, getStr("reg_sms_limit_title"), getStr("reg_call_limit_message"))
                true
            } else
                false
        }
    }

    /**
     * invisible() keeps the link's space in the layout; the link comes back 15 s later. The
     * returned dialog is kept so onStop can hide it.
     */
    private fun showWaitCallDialog() {
        textCallSms.invisible()
        postDelayed({ textCallSms.visible() }, 15000)

        dialogWaitCall = DialogMessage.show(context, getStr("reg_sms_limit_title"), getStr("reg_call_message"))
                .setImageResource("baba_call_me_webp")
                .setCloseCallback { dialogWaitCall = null }
    }

    /**
     * An SMS code fills the pattern only outside wait-call mode; a null or non-string payload
     * becomes "". performClick then goes through onButtonClick and its isRequest guard. An event
     * with the developer flag's id rebuilds the pattern so its length follows the flag.
     */
    override fun handle(eventId: Int, o: Any?) {
        if (Events.eventReceiveSmsCode == eventId && !waitCall) {
            editorCode.setPatternText(o as? String ?: "")
            buttonContinue.performClick()
        } else if (Core.developer.id == eventId) {
            setupCodePatternStyle()
        }
    }
}
