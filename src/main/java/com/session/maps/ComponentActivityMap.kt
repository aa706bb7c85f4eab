/*
 * Ties location updates to the activity lifecycle. A location client is built at create, connected
 * at start, and disconnected at stop, so onCreateActivity must run before the other callbacks.
 * Once connected, it records whether location is available in a flag shared by every instance. If
 * the provider has no cached last location, it requests updates and unregisters after the first
 * result. Stopping removes any request still waiting for that result.
 */
package com.session.maps

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity

@Keep
class ComponentActivityMap(baseActivity: BaseActivity) : IComponentActivity(baseActivity), GoogleApiClient.ConnectionCallbacks {

    /**
     * Set only in onCreateActivity; using it before that call throws.
     */
    private lateinit var api: GoogleApiClient

    /**
     * Holds the one-shot callback so onStopActivity can unregister it if the activity stops before
     * a result arrives.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreateActivity() {
        api = GoogleApiClient.Builder(baseActivity)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
    }

    override fun onStartActivity() {
        api.connect()
    }

    override fun onStopActivity() {
        // Stop can come before the first fix, so the pending request is removed here and the
        // reference is dropped.
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(baseActivity).removeLocationUpdates(it) }
        locationCallback = null
        // Connecting is asynchronous, so stop may run while the client is still unconnected.
        if (api.isConnected) {
            api.disconnect()
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        val mLocationRequest = LocationRequest()
        // Interval is 120,000 ms (two minutes), and the fastest accepted rate is 30,000 ms (30 s).
        mLocationRequest.interval = 1000 * 120
        mLocationRequest.fastestInterval = 1000 * 30
        mLocationRequest.priority = com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        // Either fine or coarse permission is enough. With neither granted, nothing is requested,
        // which is why the lint warning is suppressed above.
        if (ContextCompat.checkSelfPermission(baseActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(baseActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(baseActivity)
            // Only a successful task updates the flag, and a null result counts as unavailable.
            fusedLocationProviderClient.locationAvailability.addOnCompleteListener { if (it.isSuccessful) isLocationAvailable = it.result?.isLocationAvailable == true }
            fusedLocationProviderClient.lastLocation.addOnSuccessListener {
                // No cached location yet: request a single update and stop listening once it arrives
                if (it == null) {
                    fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, (object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult?) {
                            if (result != null) {
                                // Unregisters itself on the first non-null result, so the request
                                // acts as a one-time fix.
                                fusedLocationProviderClient.removeLocationUpdates(this)
                            }
                        }

                    }).also { locationCallback = it }, Looper.getMainLooper())
                }
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so all instances share one value and it outlives activity
         * recreation.
         */
        private var isLocationAvailable = false
    }
}
