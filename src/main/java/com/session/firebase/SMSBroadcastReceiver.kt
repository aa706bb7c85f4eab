/*
 * Receives SMS Retriever broadcasts and pulls a four-digit code from a retrieved message. The code
 * is sent as Events.eventReceiveSmsCode. Any exception, such as a failed cast of the extras, is
 * caught and logged instead of escaping onReceive.
 */
package com.session.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.session.core.Events
import com.session.core.sendEvent
import com.garraria.Logger

class SMSBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val extras = intent.extras ?: return
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val status = extras[SmsRetriever.EXTRA_STATUS] as Status
                if (status.statusCode == CommonStatusCodes.SUCCESS) {
                    val consentIntent = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                    // Takes the first run of four digits in the message, so "code 123456" yields
                    // "1234"; null when no such run exists, and then no event is sent.
                    val resultCode = Regex("\\d{4}").findAll(consentIntent).firstOrNull()?.groupValues?.getOrNull(0)
                    resultCode?.apply { sendEvent(Events.eventReceiveSmsCode, this) }
                }
            }
        } catch (ex: Throwable) {
            Logger.send("ErrorSms", ex)
        }
    }
}
