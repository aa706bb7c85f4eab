// Stand-in for Google Maps' Cap: how the end of a polyline is drawn.
package com.google.android.gms.maps.model

import android.graphics.Paint

open class Cap internal constructor(internal val paintCap: Paint.Cap)
