/*
 * Shows one store location on a map with a marker, a white bottom panel holding the info text and
 * the distance from the user's last known location, and a directions button sitting on the panel's
 * top edge. The constructor builds the map view and loads the map asynchronously; once fine
 * location permission is granted, the last known location is stored in myLatLng and the distance
 * label is filled. The directions button reads that stored location, lists installed apps that
 * MapType recognizes among those handling geo view intents, and asks MapType to start a route in
 * the chosen one. Window attach resumes the map and detach destroys it.
 */
package com.session.maps.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.session.core.dialog.DialogSelector
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PermissionHelper
import com.garraria.Dimens
import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.shorts.LPR

import java.util.Locale

@SuppressLint("ResourceType")
class UIScreenStoreMap(context: Context, private val latLng: LatLng, infoText: CharSequence) : BaseScreen(context) {

    override fun getTitle(): CharSequence = getStr("selfdelivery")

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun handle(id: Int, data: Any?) {}

    /**
     * Stays empty until a location fix arrives; its id 4 is the anchor the info text uses with
     * leftOf.
     */
    val textDistance = TextView(context).apply {
        this.id = 4
        PaintsSessia.SetAccent(this, 15)
        gravity = Gravity.RIGHT
    }

    private val buttonDirection = ResourceImageLayout(context).apply {
        this.id = 5
        elevationSafe(Dimens.f5)
        setResource("button_directions_png", false)
        click { showOurChooser() }
    }

    /**
     * Null until the last-location listener receives a non-null fix; showOurChooser does nothing
     * but warn while it is null.
     */
    private var myLatLng: LatLng? = null

    private val mapView: MapView

    init {

        // The GoogleMapOptions setters return the same options object, so the value of let is the
        // configured options.
        val ops = GoogleMapOptions().let {
            it.scrollGesturesEnabled(true)
            it.zoomGesturesEnabled(true)
            it.mapType(GoogleMap.MAP_TYPE_NORMAL)
        }

        mapView = MapView(context, ops).apply {
            id = 1
            // Called with no saved state; the matching onResume comes from onAttachedToWindow.
            onCreate(null)
            getMapAsync { googleMap ->
                googleMap.setPadding(0, 0, 0, Dimens.d120)

                // If permission is denied, myLatLng stays null, the distance label stays blank and
                // the directions button only shows the no-location toast.
                PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) { granted ->
                    if (granted) {
                        googleMap.setMyLocationEnabled(true)
                        LocationServices.getFusedLocationProviderClient(context)?.lastLocation?.addOnSuccessListener {
                            // A null last location clears myLatLng but leaves any earlier distance
                            // text in place.
                            if(it == null) { myLatLng = null }
                            else {
                                // For a fix 2345 m away, 2345 / 1000 = 2.345 is formatted as "2.3"
                                // plus the unit_km string; Locale.ENGLISH keeps the dot as decimal
                                // separator.
                                myLatLng = LatLng(it.latitude, it.longitude)
                                // distance is computed in metres and shown in kilometres
                                textDistance.text = String.format(Locale.ENGLISH, "%.1f ${getStr("unit_km")}", SphericalUtil.computeDistanceBetween(myLatLng!!, latLng) / 1000)
                            }
                        }
                    }
                }

                googleMap.uiSettings.isMapToolbarEnabled = false
                // Centres the camera on the store at zoom 15, with the bottom padding above
                // keeping it clear of the panel.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().let { cb ->
                    cb.target(latLng)
                    cb.zoom(15f)
                    cb.build()
                }))
                googleMap.addMarker(MarkerOptions().let { marker ->
                    marker.position(latLng)
                })
            }
        }

        // Added first, so the panel and button added later are drawn above the full-screen map.
        addView(mapView, LPR.createMatch().get())

        val description2 = RelativeLayout(context).apply {
            this.id = 2
            setBackgroundColor(Color.WHITE)
            elevationSafe(Dimens.f5)
            addView(textDistance, LPR.create(Dimens.d60, LPR.WRAP.toInt()).right().centerV().marginRight(Dimens.d12).get())
            // Info text fills the width left of the distance label and wraps up to four lines.
            addView(TextView(context).apply {
                this.id = 3
                PaintsSessia.SetBlack(this, 16)
                this.maxLines = 4
                this.text = infoText
            }, LPR.createMW().leftOf(textDistance.id).centerV().margins(Dimens.d16, 0, Dimens.d16, 0).get())
        }

        // Panel height Dimens.d120 matches the bottom map padding set in the map callback.
        addView(description2, LPR.create(Dimens.d120).bottom().margins(Dimens.d12, 0, Dimens.d12, 0).get())
        // The negative bottom margin of Dimens.d28, half the Dimens.d56 button size, makes the
        // button straddle the top edge of the panel; above() relies on the panel's id 2.
        addView(buttonDirection, LPR.create(Dimens.d56, Dimens.d56).right().above(description2.id).margins(0, 0, Dimens.d24, -Dimens.d28).get())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mapView.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Errors from destroying the map are logged, not rethrown, so detaching the screen cannot
        // crash.
        try {
            mapView.onDestroy()
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }

    private fun showOurChooser() {
        myLatLng?.let { from ->
            context.packageManager
                ?.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), 0)
                ?.filter { MapType.getTypeByPackageName(it.activityInfo.packageName) != null }
                ?.let {
                    // An empty filtered list shows the no-apps toast instead of the dialog.
                    if(it.isNotEmpty()) DialogSelector(context).apply {
                        setWidthStyle(DialogWidth.Medium)
                        // Names are built in the same order as the filtered list, so the selected
                        // index maps straight back to its activity and package.
                        setData(
                            getStr("screen_map_dialog_direction_title"),
                            it.map { i -> MapType.getTypeByPackageName(i.activityInfo.packageName)?.nameStr },
                        ) { index ->
                            it.getOrNull(index)
                                ?.activityInfo
                                ?.packageName
                                ?.let { pt ->
                                    MapType.getTypeByPackageName(pt)?.let { route ->
                                        MapType.startActivityForDirections(context, route, from, latLng)
                                    }
                                }
                        }
                        show()
                    }
                    else {
                        ToastHelper.show(getStr("screen_map_toast_no_apps_warning"))
                    }
                }
        }
        // Checked after the let block, which does nothing when no location is known.
        if (myLatLng == null) {
            ToastHelper.show(getStr("screen_map_toast_no_location_warning"))
        }
    }

}
