// Stand-in for Google Play services' SmsRetrieverClient: a start makes the app wait for the next SMS the device receives (see SmsRetriever.receiveSms).
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SmsRetrieverClient internal constructor(private val context: Context) {
    fun startSmsRetriever(): Task<Void> {
        synchronized(SmsRetriever) { SmsRetriever.waiting = context }
        return Tasks.forResult(null)
    }
}
