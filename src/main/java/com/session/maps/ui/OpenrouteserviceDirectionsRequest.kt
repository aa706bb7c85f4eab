/*
 * Builds the driving-car directions request on the openrouteservice domain. It appends the key
 * from string resources and leaves %0 and %1 as start and end placeholders, with no auth.
 */
package com.session.maps.ui

import android.content.Context
import com.session.core.api.SimpleRequestDynamic
import com.session.maps.MapsStringResources

internal class OpenrouteserviceDirectionsRequest(private val context: Context) : () -> SimpleRequestDynamic
{
    override fun invoke(): SimpleRequestDynamic
    {
        return SimpleRequestDynamic(
            "OpenrouteserviceRequestDirections", OpenrouteserviceDomain.get() + "v2/directions/driving-car?api_key=" + context.getString(
            MapsStringResources.openrouteservice_key) + "&start=%0&end=%1", needAuth = false)
    }
}
