/*
 * Resumes a suspended coroutine with the short link Uri when a short-link build task succeeds, and
 * with null when it fails or is canceled, so the caller gets one nullable result.
 */
package com.session.firebase

import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.ShortDynamicLink
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class DynamicLinkCompleteListener(private val continuation: Continuation<Uri?>) : OnCompleteListener<ShortDynamicLink> {

    override fun onComplete(task: Task<ShortDynamicLink>) {
        if (task.isSuccessful) {
            continuation.resume(task.result?.shortLink)
        } else {
            continuation.resume(null)
        }
    }
}
