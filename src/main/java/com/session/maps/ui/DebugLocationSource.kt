/*
 * Location source that reports ModuleLoader.debugLocation once, on activation. It sends no later
 * updates, and deactivation does nothing.
 */
package com.session.maps.ui

import com.google.android.gms.maps.LocationSource
import com.session.maps.ModuleLoader

class DebugLocationSource : LocationSource
{
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener?)
    {
        onLocationChangedListener?.onLocationChanged(ModuleLoader.debugLocation)
    }

    override fun deactivate()
    {
    }
}
