// Stand-in for Google Play services' FusedLocationProviderClient: reports the device position that whoever plays the device (a test) sets in FusedLocationProviderClient.location; it has none of its own.
package com.google.android.gms.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor() {

    /** The last known position, or null when none is known. */
    val lastLocation: Task<Location>
        get() = Tasks.forResult(location)

    val locationAvailability: Task<LocationAvailability>
        get() = Tasks.forResult(LocationAvailability(location != null))

    /** Each position set from now on reaches [callback] on [looper] (the caller's looper when null), starting with the current one. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        val handler = Handler(looper ?: checkNotNull(Looper.myLooper()) { "Can't request location updates on a thread without a looper" })
        synchronized(updates) { updates[callback] = handler }
        location?.let { deliver(callback, handler, it) }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        synchronized(updates) { updates.remove(callback) }
        return Tasks.forResult(null)
    }

    companion object {
        private val updates = LinkedHashMap<LocationCallback, Handler>()

        /** The device's position; setting one delivers it to every requested update. */
        @JvmStatic
        @Volatile
        var location: Location? = null
            set(value) {
                field = value
                if (value != null) synchronized(updates) { updates.toList() }.forEach { (callback, handler) -> deliver(callback, handler, value) }
            }

        private fun deliver(callback: LocationCallback, handler: Handler, location: Location) {
            handler.post {
                // Skipped when the callback was removed before its turn came.
                if (synchronized(updates) { updates.containsKey(callback) }) callback.onLocationResult(LocationResult(listOf(location)))
            }
        }
    }
}
