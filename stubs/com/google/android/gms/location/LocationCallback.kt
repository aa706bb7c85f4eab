// Stand-in for Google Play services' LocationCallback: receives requested location updates.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}
