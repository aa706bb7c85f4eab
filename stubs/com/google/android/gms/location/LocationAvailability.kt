// Stand-in for Google Play services' LocationAvailability: whether a position is known.
package com.google.android.gms.location

class LocationAvailability(val isLocationAvailable: Boolean)
