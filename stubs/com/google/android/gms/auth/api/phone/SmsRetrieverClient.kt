// Stand-in for Google Play services' SmsRetrieverClient: starting succeeds, and no SMS ever arrives by itself (a test sends the SMS_RETRIEVED broadcast).
package com.google.android.gms.auth.api.phone

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SmsRetrieverClient internal constructor() {
    fun startSmsRetriever(): Task<Void> = Tasks.forResult(null)
}
