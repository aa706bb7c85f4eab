// Stand-in for Google Play services' SmsRetriever: names the broadcast that carries a retrieved SMS; nothing sends it by itself.
package com.google.android.gms.auth.api.phone

import android.content.Context

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getClient(context: Context) = SmsRetrieverClient()
}
