// Stand-in for Google Maps' LocationSource: where the map's my-location layer takes its positions from (Java: callers override it with either nullability).
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
