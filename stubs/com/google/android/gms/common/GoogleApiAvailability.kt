// Stand-in for Google Play services' GoogleApiAvailability: the stand-ins are always there, so services are available.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {

    @Suppress("UNUSED_PARAMETER")
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
