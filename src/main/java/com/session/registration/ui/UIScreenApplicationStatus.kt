/*
 * A waiting screen polls the company record on a fixed interval while it is attached to a window,
 * and calls the callback once the returned company role id is missing or is anything other than 4.
 * Polling runs through an anonymous PollingService whose start and stop also show and hide the
 * progress view, so the indicator tracks whether polling is running. The cancel button first loads
 * the profile, pauses polling and asks for confirmation. Confirming deletes the staff entry by
 * account id and calls the callback; declining restarts polling. The init block stacks the image,
 * info text and progress view, pins the button to the bottom, and onLayout shifts the progress
 * view between the text and the button.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.api.RequestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.api
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.IntervalService as PollingService
import com.garraria.shorts.LPR
import com.garraria.ui.Backgrounds as LoadingIndicator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenApplicationStatus(
    context: Context,
    callback: (() -> Unit)
) : BaseScreen(context) {

    /**
     * The progress field is initialised after this object, so start and stop must not run during
     * construction; they are first called from onAttachedToWindow.
     */
    private val service = object : PollingService() {
        override fun process() {
            requestUpdate(callback)
        }

        override fun start() {
            super.start()
            progress.visible()
        }

        override fun stop() {
            super.stop()
            progress.invisible()
        }

        // This value sets how often process, and so the company request, is repeated.
        override fun getTimeout(): Int = 7000
    }

    @SuppressLint("ResourceType")
    private val imageBaba: ResourceImageLayout
    /**
     * Starts invisible and becomes visible only while the service is running.
     */
    private val progress = View(context).apply {
        LoadingIndicator.Set(this, AppConst.ColorButton)
        invisible()
    }

    private var textInfo: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 17)
        text = getStr("reg_screen_application_status_info_text")
        gravity = Gravity.CENTER
    }

    private var buttonCancelApplication: TextView = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 18, -7182620)
        gravity = Gravity.CENTER
        text = AppResources.getStr("bt_cancel_the_application")
        this.setBackgroundSafe(
            DrawableUtils.Combine(
            DrawableUtils.RoundStroke(AppConst.ColorButton, 1f, Dimens.f5),
            DrawableUtils.HighlightRound(0, 311969773, Dimens.f5)
        ))

        click {
            cancelApplication(callback)
        }
    }

    /**
     * If the profile has no account_id, nothing happens and polling continues.
     */
    private fun cancelApplication(callback: () -> Unit) {
        RequestProfile.showProgress(Request.EmptyArgs) {
            it.account_id?.let { accountId ->
                service.stop()
                DialogMessage.show(
                    context,
                    getStr("warning"),
                    getStr("are_you_sure_cancel_application_text"),
                    false,
                    getStr("yes"),
                    {
                        // After a successful delete the callback runs and polling stays stopped.
                        api.companyApi.deleteStaff.showProgress(Args(accountId)) {
                            callback()
                        }
                    },
                    getStr("no"),
                    {
                        // Declining resumes polling from the stopped state.
                        service.start()
                    }
                )
            }
        }
    }

    private fun requestUpdate(callback: () -> Unit) {
        RegApi.getCompany.SendWithCallback(object : Request.ResultCallback<DataResultDynamic> {
            override fun onSuccess(response: Request.RequestResponse<DataResultDynamic>?) {
                // A role of 4 keeps the screen waiting; a role of 2, or no company_role, stops
                // polling and calls the callback.
                val role = response?.data?.getInteger(null, "company_role", "id")
                if (role == null || role != 4) {
                    // Stopping first ends later ticks, so the callback is not repeated by the next
                    // interval.
                    service.stop()
                    callback()
                }
            }

            // Errors are ignored; the next tick retries the request.
            override fun onError(response: Request.RequestResponse<DataResultDynamic>?) {}
        })
    }

    override fun getInAppUrl(): String = "/login/wait_for_join_to_company"

    override fun getTitle(): CharSequence? = getStr("reg_screen_application_status_title")

    /**
     * Polling is tied to window attachment, so leaving the screen stops network calls and hides
     * the progress view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Centers the progress indicator between the info text and the cancel button
        progress.offsetTopAndBottom((textInfo.bottom + (buttonCancelApplication.top - textInfo.bottom) / 2) - progress.measuredHeight / 2)
    }

    init {
        setBackgroundColor(-1)
        imageBaba = ResourceImageLayout(context).apply {
            // This id is what textInfo's below rule refers to, so it must be set before textInfo
            // is added.
            id = 1001
            setResource("baba_welcome_webp", false)
        }
        // The image is square, using the smaller size on low-aspect screens.
        addView(imageBaba, LPR.create(if (AppConst.isLowAspect) Dimens.d150 else Dimens.d200, if (AppConst.isLowAspect) Dimens.d150 else Dimens.d200).centerH().marginTop(Dimens.d40).get())
        addView(textInfo, LPR.createMW().margins(Dimens.d30, Dimens.d40, Dimens.d30).below(imageBaba.id).get())
        addView(progress, LPR.create(Dimens.d50, Dimens.d50).centerH().get())

        addView(
            buttonCancelApplication,
            LPR.create(Dimens.d46).bottom().margins(Dimens.d16, 0, Dimens.d16, Dimens.d32).get()
        )
    }
}
