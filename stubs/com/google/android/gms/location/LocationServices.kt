// Stand-in for Google Play services' LocationServices: the entry point to the fused location provider.
package com.google.android.gms.location

import android.content.Context
import com.google.android.gms.common.api.Api

object LocationServices {
    @JvmField
    val API = Api()

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()
}
