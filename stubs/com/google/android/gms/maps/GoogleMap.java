// Stand-in for Google Maps' GoogleMap: the map API that MapView hands out (Java, so callers may take listener arguments as nullable or not, as with the real one).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/** Made only by MapView, which holds the markers, polylines and camera and draws them. */
public abstract class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    GoogleMap() {
    }

    public abstract UiSettings getUiSettings();

    public abstract Projection getProjection();

    public abstract CameraPosition getCameraPosition();

    public abstract void moveCamera(CameraUpdate update);

    public abstract void animateCamera(CameraUpdate update);

    public abstract void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback);

    public abstract Marker addMarker(MarkerOptions options);

    public abstract Polyline addPolyline(PolylineOptions options);

    public abstract void setPadding(int left, int top, int right, int bottom);

    public abstract boolean isMyLocationEnabled();

    public abstract void setMyLocationEnabled(boolean enabled);

    public abstract void setLocationSource(LocationSource source);

    /** Returns false when the style's JSON can't be parsed. */
    public abstract boolean setMapStyle(MapStyleOptions style);

    public abstract void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener);

    public abstract void setOnCameraIdleListener(OnCameraIdleListener listener);

    public abstract void setOnMarkerClickListener(OnMarkerClickListener listener);

    public abstract void setOnPolylineClickListener(OnPolylineClickListener listener);

    public abstract void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener);

    public abstract void setOnMyLocationChangeListener(OnMyLocationChangeListener listener);

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Returns true when it handled the click; false lets the map centre on the marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    /** The stand-in draws no my-location button, so this is never called. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
