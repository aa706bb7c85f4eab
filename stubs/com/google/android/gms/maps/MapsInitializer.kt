// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no set-up, so it always succeeds.
package com.google.android.gms.maps

import android.content.Context
import com.google.android.gms.common.ConnectionResult

object MapsInitializer {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context): Int = ConnectionResult.SUCCESS
}
