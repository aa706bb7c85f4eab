package com.session.maps

import com.session.core.R

/**
 * The maps module's raw resources.
 */
object MapsResources {
    /** The look of the map (a Google Maps style JSON). */
    val mapstyle_v3 = R.raw.mapstyle_v3
}
