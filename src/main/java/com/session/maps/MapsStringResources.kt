package com.session.maps

import com.session.core.R

/**
 * The keys of the outside map services.
 */
object MapsStringResources {
    /** The translation key of the Google static maps key. */
    const val google_maps_key = "google_maps_key"

    /** The string resource of the route service's key. */
    val openrouteservice_key = R.string.openrouteservice_key
}
