// Stand-in for Google Play services' LocationRequest: how often and how precisely updates are wanted (the stand-in delivers each position as it is set).
package com.google.android.gms.location

class LocationRequest {
    var interval: Long = 60 * 60 * 1000L
    var fastestInterval: Long = 10 * 60 * 1000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}
