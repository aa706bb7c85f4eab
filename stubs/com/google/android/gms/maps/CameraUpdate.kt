// Stand-in for Google Maps' CameraUpdate: a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(
    /** The new camera for a map of [MapGeometry]. */
    internal val resolve: (MapGeometry) -> CameraPosition
)

/** What a camera update needs to know about the map: its camera, its size inside the padding and its tile size in pixels. */
internal class MapGeometry(val camera: CameraPosition, val width: Int, val height: Int, val tileSize: Float)
