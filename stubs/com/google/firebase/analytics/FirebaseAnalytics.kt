// Stand-in for Firebase Analytics: logged events stay in memory in the process (in events), sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** Every event logged so far, oldest first: its name and parameters. */
    val events: MutableList<Pair<String, Bundle?>> = java.util.Collections.synchronizedList(ArrayList())

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    object Event {
        const val LOGIN = "login"
        const val SIGN_UP = "sign_up"
        const val VIEW_ITEM = "view_item"
    }

    object Param {
        const val CURRENCY = "currency"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val SCREEN_NAME = "screen_name"
        const val SUCCESS = "success"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context) = instance
    }
}
