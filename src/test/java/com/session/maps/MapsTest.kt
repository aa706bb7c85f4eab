/*
 * These Robolectric tests cover the nearby-stores map. Before each test, fine location is granted,
 * the fused client is given the position `here`, and the nearest-point and marker answers are
 * registered. After each test, the location is cleared so it does not carry over. openMap opens a
 * map URL and waits for markers, move shifts the camera north and waits, and tap projects a LatLng
 * to view pixels and taps there. The checks cover clustering, the distance label, the route
 * request, recentring on the user, category filtering and reloading markers only outside the area
 * already loaded.
 */
package com.session.maps

import android.Manifest
import android.location.Location
import android.net.Uri
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.session.AppHarness
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.interfaces.mapsOpt
import com.session.core.utils.ViewHelper
import com.session.maps.ui.OpenrouteserviceDomain
import com.session.maps.ui.UIScreenMapsMarketsNear
import com.garraria.updater.DataResultDynamic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapsTest {
    @get:Rule
    val app = AppHarness()

    /**
     * From here to shopC is 0.0005° north, about 56 m, and 0.004° east. At latitude 55.75° that is
     * 0.004 × 111.3 km × cos 55.75° ≈ 0.25 km. That puts C about 0.26 km away, shown rounded as
     * "0.3 unit_km".
     */
    private val here = LatLng(55.75, 37.62)
    private val shopC = LatLng(55.7505, 37.624)

    @Before
    fun location() {
        // Without this grant, the screen could not use the user's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        FusedLocationProviderClient.location = Location("test").apply { latitude = here.latitude; longitude = here.longitude }
        app.backend.put("marketplace/nearest", """{"nearestPoint": {"lat": 55.751, "lng": 37.62}}""")
        // Shops A and B stand on one spot; C is 250 m away.
        app.backend.put("marketplace/markers", """{"markerData": {
            "marker_list": [{"id": 1, "store_id": 10, "point": {"lat": 55.751, "lng": 37.62}},
                {"id": 2, "store_id": 11, "point": {"lat": 55.75101, "lng": 37.62001}},
                {"id": 3, "store_id": 12, "point": {"lat": ${shopC.latitude}, "lng": ${shopC.longitude}}}],
            "store_list": [{"id": 10, "name": "Shop A"}, {"id": 11, "name": "Shop B"}, {"id": 12, "name": "Shop C"}]},
            "nearbyCategoryList": [{"id": 4, "name": "Food", "color": "#FF8800"}]}""")
    }

    @After
    fun noLocation() {
        FusedLocationProviderClient.location = null
    }

    @Test
    fun storesNearAreClusteredAndAStoreShowsItsRoute() {
        // The route service address is pointed at the test backend, so the directions request is
        // recorded there.
        OpenrouteserviceDomain.storage.save(app.backend.url)
        app.backend.put("v2/directions/driving-car", """{"features": [{"bbox": [37.62, 55.75, 37.624, 55.7505],
            "geometry": {"coordinates": [[37.62, 55.75], [37.624, 55.7505]]}}]}""")
        val screen = openMap()
        // A and B are 0.00001° apart, about a metre, so they merge into one cluster, while C stays
        // a single marker.
        assertEquals(1, screen.clusterManager.clusterMarkers.size)
        assertEquals(1, screen.clusterManager.markers.size)

        tap(screen, shopC)
        assertTrue(app.texts().containsAll(listOf("Shop C", "0.3 unit_km")))

        app.click("screen_map_directions")
        val route = app.sent("GET", "v2/directions/driving-car")!!.target
        // Start and end are written as longitude,latitude. The start is the user's position and
        // the end is shop C.
        assertTrue(route, route.endsWith("&start=" + Uri.encode("37.62,55.75") + "&end=" + Uri.encode("37.624,55.7505")))
        assertEquals(shopC, screen.lastDestLatLng)

        // The my-location button brings the camera back to the user.
        ViewHelper.SearchChild(BitmapPaintGetterView::class.java, screen)!!.performClick()
        app.idle()
        // The camera target must equal the user's position exactly.
        assertEquals(here, screen.map.cameraPosition.target)

        app.click("Food")
        // Choosing the category reloads markers filtered by its id, 4.
        assertTrue(app.sent("GET", "marketplace/markers")!!.target.contains("category_id=4"))
    }

    @Test
    fun markersOfAStoreAreLoadedAgainOnlyOutsideTheLoadedRegion() {
        val screen = openMap("/maps/markets/near/10")
        // This counts every recorded request to the markers path so far.
        val loads = { app.backend.requests.count { it.target.startsWith("/marketplace/markers") } }
        val first = loads()
        assertTrue(app.sent("GET", "marketplace/markers")!!.target.contains("&store_id=10&"))
        // 0.0002° of latitude is about 22 m and stays inside the loaded area, so nothing is
        // requested. 0.05° is about 5.6 km and leaves it, so exactly one more load follows.
        move(screen, 0.0002)
        assertEquals(first, loads())
        move(screen, 0.05)
        assertEquals(first + 1, loads())
    }

    @Test
    fun storeMapShowsTheDistanceToTheStore() {
        app.start(token = "t")
        mapsOpt!!.toStoreMapScreen(app.activity!!, DataResultDynamic("""{"lat": ${shopC.latitude}, "lng": ${shopC.longitude}, "comment": "Gate 2"}"""))
        app.idle()
        // The distance shown is again from here to shopC, rounded to 0.3 km.
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("selfdelivery", "Gate 2", "0.3 unit_km")))
    }

    private fun openMap(url: String = "/maps/markets/near"): UIScreenMapsMarketsNear {
        app.start(token = "t")
        app.open(url)
        // Markers are asked for half a second after the camera stops.
        app.idle(600)
        val screen = app.screen as UIScreenMapsMarketsNear
        // This polls up to 50 times, idling 50 ms each time only while no markers exist. That adds
        // at most 2.5 s after the first wait.
        repeat(50) { if (screen.clusterManager.markers.isEmpty()) app.idle(50) }
        return screen
    }

    private fun move(screen: UIScreenMapsMarketsNear, degrees: Double) {
        val target = screen.map.cameraPosition.target
        // Only the latitude changes; longitude and zoom are kept.
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(target.latitude + degrees, target.longitude), screen.map.cameraPosition.zoom))
        app.idle(600)
    }

    private fun tap(screen: UIScreenMapsMarketsNear, at: LatLng) {
        // The projection gives the marker's pixel position inside the map view.
        val p = screen.map.projection.toScreenLocation(at)
        app.tap(screen.mapView, p.x.toFloat(), p.y - 4f)
    }
}
