// Stand-in for Google Play services' SmsRetriever: names the broadcast that carries a retrieved SMS. A started client takes the next SMS the device receives (a test hands it to receiveSms) and broadcasts it to the app.
package com.google.android.gms.auth.api.phone

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    /** The app whose client was started and waits for an SMS. */
    @Volatile
    internal var waiting: Context? = null

    @JvmStatic
    fun getClient(context: Context) = SmsRetrieverClient(context.applicationContext)

    /** The device receives an SMS: a waiting app gets it as SMS_RETRIEVED, once; else it is not read. */
    fun receiveSms(message: String) {
        val context = synchronized(this) { waiting.also { waiting = null } } ?: return
        context.sendBroadcast(Intent(SMS_RETRIEVED_ACTION).setPackage(context.packageName)
            .putExtra(EXTRA_STATUS, Status.RESULT_SUCCESS)
            .putExtra(EXTRA_SMS_MESSAGE, message))
    }
}
