package com.session.maps.ui

import com.garraria.setting.SettingHelper.Storage

/**
 * The address of the route service (OpenrouteserviceDirectionsRequest), ending in "/".
 */
object OpenrouteserviceDomain {
    val storage = Storage("Maps_OpenrouteserviceDomain", "https://api.openrouteservice.org/")

    fun get(): String = storage.get()
}
