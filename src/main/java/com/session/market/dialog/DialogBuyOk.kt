/*
 * Purchase-success message dialog that shows a congratulation title and text, the logo and a fixed
 * image, and sends a payment-success tracking action. OK and cancel both post a back request to
 * backTo when isNeedBack is set and then hide the dialog. Only the OK path also raises the rate-us
 * event.
 */
package com.session.market.dialog

import android.content.Context
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.setMessage
import com.session.core.extensions.sendCustomTrackingAction
import com.garraria.AppResources
import com.garraria.EventsUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_

class DialogBuyOk(context: Context, internal var isNeedBack: Boolean, val backTo: Class<*>?, data: DataResultDynamic) :
        DialogMessage(context) {
    init {
        setTitle(AppResources.getStr("congratulation"))
        val str = AppResources.getStr("congratulation")
        val str2 = AppResources.getStr("buy_congr_text")
        val str3 = AppResources.getStr("ok")
        // toUpperCase without arguments uses the default locale for the button text.
        setMessage(str, str2, needLogo = true, okText = str3.toUpperCase(), ok = {
            if (isNeedBack)
                EventsUtils.Event(Events.requestBack, backTo)

            hide()
            EventsUtils.Event(Events.eventShowRateUsDialog)
        })
        setImageResource("baba_prazdnik_webp")
        // order_id is sent only when the data has an "id" field; the double is truncated with
        // toInt, so 42.0 becomes "42". Without an id the data map is null.
        sendCustomTrackingAction("uiscreenpaysuccess", data = data.int_("id")?.let {
            hashMapOf("order_id" to it.toInt().toString())
        })
    }

    /**
     * Repeats OK's back-and-hide steps without the rate-us event, and always reports false.
     */
    override fun isCancelable(): Boolean {
        if (isNeedBack)
            EventsUtils.Event(Events.requestBack, backTo)
        hide()
        return false
    }
}
