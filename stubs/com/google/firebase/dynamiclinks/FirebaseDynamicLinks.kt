// Stand-in for Firebase Dynamic Links: makes links on the device; a received link never arrives by itself, only one a test hands to deliverLink.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseDynamicLinks private constructor() {
    @Volatile
    private var pendingLink: Uri? = null

    fun createDynamicLink() = DynamicLink.Builder()

    /** The link delivered since the last call, once; a null result when there is none. */
    fun getDynamicLink(@Suppress("UNUSED_PARAMETER") intent: Intent): Task<PendingDynamicLinkData> {
        val link = synchronized(this) { pendingLink.also { pendingLink = null } }
        return Tasks.forResult(link?.let { PendingDynamicLinkData(it) })
    }

    /** Makes [link] the dynamic link the app receives next, as if the user had opened one. */
    fun deliverLink(link: Uri) {
        synchronized(this) { pendingLink = link }
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        /** Throws IllegalStateException while FirebaseApp is not initialized, as the real one does. */
        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks {
            FirebaseApp.getInstance()
            return instance
        }
    }
}
