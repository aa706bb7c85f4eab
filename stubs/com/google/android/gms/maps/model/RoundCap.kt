// Stand-in for Google Maps' RoundCap: a polyline end drawn as a half circle.
package com.google.android.gms.maps.model

import android.graphics.Paint

class RoundCap : Cap(Paint.Cap.ROUND)
