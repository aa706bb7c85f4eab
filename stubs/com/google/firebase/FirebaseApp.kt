// Stand-in for Firebase's FirebaseApp: the process's Firebase app, which exists once initializeApp has been called.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(this) {
            instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }

        /** Throws IllegalStateException before initializeApp. */
        @JvmStatic
        fun getInstance(): FirebaseApp = instance
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.")
    }
}
