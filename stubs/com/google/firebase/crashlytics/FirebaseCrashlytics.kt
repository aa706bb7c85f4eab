// Stand-in for Firebase Crashlytics: the user id, custom keys and log lines stay in memory in the process; nothing is reported.
package com.google.firebase.crashlytics

import com.google.firebase.FirebaseApp

class FirebaseCrashlytics private constructor() {
    @Volatile
    var userId: String? = null
        private set
    val customKeys: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
    val logs: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    fun setUserId(identifier: String) {
        userId = identifier
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun log(message: String) {
        logs += message
    }

    /** No reports are kept to send. */
    fun sendUnsentReports() {}

    companion object {
        private val instance = FirebaseCrashlytics()

        /** Throws IllegalStateException while FirebaseApp is not initialized, as the real one does. */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics {
            FirebaseApp.getInstance()
            return instance
        }
    }
}
