/*
 * Resumes a suspended coroutine with null when pending-link retrieval is canceled, so the wait
 * ends with no link.
 */
package com.session.firebase

import android.net.Uri
import com.google.android.gms.tasks.OnCanceledListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LinkRetrievalCanceledListener(private val continuation: Continuation<Uri?>) : OnCanceledListener {

    override fun onCanceled() {
        continuation.resume(null)
    }
}
