/*
 * Resumes a suspended coroutine with the link from the pending dynamic link data on success; a
 * failed task, or success with no data, resumes it with null instead of throwing.
 */
package com.session.firebase

import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LinkRetrievalCompleteListener(private val continuation: Continuation<Uri?>) : OnCompleteListener<PendingDynamicLinkData> {

    override fun onComplete(task: Task<PendingDynamicLinkData>) {
        if (task.isSuccessful) {
            continuation.resume(task.result?.link)
        } else {
            continuation.resume(null)
        }
    }
}
