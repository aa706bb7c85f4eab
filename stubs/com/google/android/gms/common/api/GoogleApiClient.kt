// Stand-in for Google Play services' GoogleApiClient: connects at once (on the main thread, after connect() returns), since the stand-in services are local.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class GoogleApiClient private constructor(private val callbacks: List<ConnectionCallbacks>) {
    private val handler = Handler(Looper.getMainLooper())

    var isConnected = false
        private set

    fun connect() {
        handler.post {
            if (!isConnected) {
                isConnected = true
                callbacks.forEach { it.onConnected(null) }
            }
        }
    }

    fun disconnect() {
        // A connection still on its way is dropped too.
        handler.removeCallbacksAndMessages(null)
        isConnected = false
    }

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private val callbacks = ArrayList<ConnectionCallbacks>()

        fun addConnectionCallbacks(listener: ConnectionCallbacks): Builder {
            callbacks += listener
            return this
        }

        @Suppress("UNUSED_PARAMETER")
        fun addApi(api: Api): Builder = this

        fun build() = GoogleApiClient(callbacks.toList())
    }
}
