/*
 * Implements the maps module. On load it registers itself as the maps helper and routes several
 * URL patterns to the nearby-markets screen. It then serves the device location, static map image
 * URLs and map screens to the rest of the app. A location request is a coroutine that suspends
 * through a permission check, an optional settings dialog and a polling task, and each handled
 * outcome resumes it with a location or null. Memory pressure and user cache clearing both empty
 * the same gift bullet cache.
 */
package com.session.maps

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import androidx.annotation.Keep

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.CoreConst
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMapsHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.CoreStarter
import com.session.core.utils.PermissionHelper
import com.session.maps.clusters.SessiaServerGiftBulletHelper
import com.session.maps.ui.UIScreenMapsMarketsNear
import com.session.maps.ui.UIScreenStoreMap
import com.garraria.AppContext
import com.garraria.IntervalService as RepeatingTask
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import java.util.Locale

@Keep
class ModuleLoader : ICoreModuleLoader(), IMapsHelper{
    /**
     * debugLocation is handed out instead of a real fix in debuggable builds, so
     * location-dependent screens work without a permission or a GPS signal.
     */
    companion object {
        val debugLocation = Location("").apply {
            latitude = 55.746801
            longitude = 37.629116
        }
    }

    override val name: String get() {
        return "Maps"
    }

    override fun onLoad() {
        super.onLoad()

        // Registers under the fully qualified IMapsHelper name as a plain string, so lookups by
        // that exact string return this loader.
        Helpers.register("com.session.core.interfaces.IMapsHelper", this)
        // All three patterns, including the one with a %d placeholder, open the same screen class.
        Urls.registerUrl("/maps/markets/near", "com.session.maps.ui.UIScreenMapsMarketsNear")
        Urls.registerUrl("/maps/markets/near/new", "com.session.maps.ui.UIScreenMapsMarketsNear")
        Urls.registerUrl("/maps/markets/near/%d", "com.session.maps.ui.UIScreenMapsMarketsNear")
        if (AppType.KICKBACKS.isCurrent()){
            // runBlocking holds the calling thread until MapsInitializer has run on the main
            // dispatcher, so map code used right after loading finds Maps initialized; this
            // happens only for the KICKBACKS app type.
            runBlocking(Dispatchers.Main){
                MapsInitializer.initialize(BaseApp.current)
            }
        }
    }

    /**
     * Frees only the gift bullet cache, the same work that clearUserCache does.
     */
    override fun onLowMemory() {
        SessiaServerGiftBulletHelper.cleanCache()
    }

    /**
     * Set when the user cancels the settings dialog. After that, a permanently denied permission
     * resumes with null without showing the dialog again, for as long as this loader instance
     * lives.
     */
    var permissionBlockedPermanentlyTwice:Boolean = false

    @SuppressLint("MissingPermission")
    override fun getMyLocationAsync(context: Context, educationalText : String?): Deferred<Location?> = BaseApp.async(Dispatchers.Main) {
        suspendCoroutine { cont ->
            // Resumes with the last known location, or null when it cannot be obtained
            fun whenSuccess(){
                try {
                    val fusedLocationClient: FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(context)
                    if (fusedLocationClient == null){
                        cont.resume(null)
                    }else{
                        // lastLocation may complete with a null result or as a failed task.
                        // Reading result inside try turns a failure into null instead of leaving
                        // the continuation unresumed.
                        fusedLocationClient.lastLocation.addOnCompleteListener {
                            cont.resume(try { it.result } catch (t:Throwable) { null })
                        }
                    }

                }catch (ex:Throwable){
                    cont.resume(null)
                }

            }

            // Debuggable builds skip the permission flow entirely and resume with debugLocation.
            if (BaseApp.current.debugable) {
                cont.resume(debugLocation)
            } else {
                PermissionHelper.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) {
                    when {
                        it == PermissionCheckResult.Granted -> {
                            whenSuccess()

                        }
                        it == PermissionCheckResult.Denied -> {
                            cont.resume(null)
                        }
                        it == PermissionCheckResult.DeniedPermanently -> {
                            // The dialog appears only when the caller supplied text and the user
                            // has not cancelled it before. Otherwise the request resumes with null
                            // at once.
                            if (educationalText != null && !permissionBlockedPermanentlyTwice){
                                var needOpenAppDetails = false
                                DialogMessage.show(
                                    context,
                                    "warning".getStr(),
                                    educationalText,
                                    true,
                                    "settings".getStr(), {
                                        // Records whether the app details screen was started. The
                                        // close callback uses this to choose between polling for
                                        // the user's return and resuming with null.
                                        needOpenAppDetails = CoreStarter.AppDetails(context)
                                    }, "cancel".getStr(), {
                                        permissionBlockedPermanentlyTwice = true
                                    }
                                ).setCloseCallback {
                                    //1. check : activity is paused
                                    //2. check : activity == resumed
                                    //3. check : permission check result
                                    fun finish(){
                                        if (needOpenAppDetails) {
                                            // On this path the context must be a BaseActivity,
                                            // because the cast has no check.
                                            val activity = context as BaseActivity
                                            // Polls the activity state with a timeout of 50 until
                                            // the user comes back from the settings screen. The
                                            // task is stopped before it resumes, so the
                                            // continuation is resumed once.
                                            object : RepeatingTask() {
                                                private var firstStatus = true
                                                override fun getTimeout(): Int {
                                                    return 50
                                                }
                                                override fun process() {
                                                    // firstStatus drops to false only after the activity
                                                    // has been seen not started, which means the user
                                                    // left it. A started activity therefore counts as a
                                                    // return only after that, and the permission is then
                                                    // checked again.
                                                    if (activity.isStarted) {
                                                        if (firstStatus) {
                                                        }
                                                        else {
                                                            stop()
                                                            PermissionHelper.checkPermissionResult(context, Manifest.permission.ACCESS_FINE_LOCATION) {
                                                                if (it.isSuccess) {
                                                                    whenSuccess()
                                                                } else {
                                                                    cont.resume(null)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        firstStatus = false
                                                        // If the activity is destroyed while the user is
                                                        // away, polling stops and the request resumes with
                                                        // null.
                                                        if (activity.isDestroyed){
                                                            stop()
                                                            cont.resume(null)
                                                        }
                                                    }
                                                }
                                            }.start()

                                        }
                                        else{
                                            cont.resume(null)
                                        }
                                    }
                                    finish()
                                }
                            }
                            else{
                                cont.resume(null)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * The image path takes precedence over coordinates. For example, image "a.jpg" yields the
     * release domain followed by "/a.jpg" even when lat and lng are present. With neither an image
     * nor both coordinates, the result is null.
     */
    override fun getStaticMapUrl(data: DataResultDynamic) : String?{
        val lat = data.getDouble(null, "lat")
        val lng = data.getDouble(null, "lng")
        val image = data.getString(null, "image")
        val loc = if (lat != null && lng != null)
            LatLng(lat, lng)
        else
            null
        return if (image != null){
            "${CoreConst.releaseDomain}/$image"
        } else
            if (loc != null){
                // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six decimals,
                // so 55.746801 formats as "55.746801".
                val latlng :String = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
                // %7C is the URL-encoded pipe that separates the marker colour from its location.
                val params = "?format=jpg&center=$latlng&zoom=16&size=640x480&markers=color:red%7C$latlng"
                val url = "https://maps.googleapis.com/maps/api/staticmap${params}&key=${MapsStringResources.google_maps_key.getStr()}&language=${Locale.getDefault().language}"
                url
            }
            else
                null
    }

    /**
     * Unlike the data-based overload, the zoom level and image size come from the caller, and the
     * result is never null.
     */
    override fun getStaticMapUrl(lat: Double, lng: Double, size:Point, zoom: Int) : String {
        val center :String = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
        val params = "?format=jpg&center=$center&zoom=$zoom&size=${size.x}x${size.y}&markers=color:red%7C$center"
        return "https://maps.googleapis.com/maps/api/staticmap${params}&key=${MapsStringResources.google_maps_key.getStr()}&language=${Locale.getDefault().language}"
    }

    override fun getStaticMapUrlForShopCard(lat: Double, lng: Double, size:Point) : String {
        val loc = LatLng(lat, lng)
        // Computes points 35 m east (350/10) and 350 m west of the shop. With no center or zoom,
        // the map frames the visible points.
        val east = SphericalUtil.computeOffset(loc, 350.0/10, 90.0)
        val west = SphericalUtil.computeOffset(loc, 350.0, 270.0)

        val mainloc :String = String.format(Locale.ENGLISH, "%f,%f", lat, lng)
        val eastloc :String = String.format(Locale.ENGLISH, "%f,%f", east.latitude, east.longitude)
        val westloc :String = String.format(Locale.ENGLISH, "%f,%f", west.latitude, west.longitude)
        // Repeating the visible parameter for all three points makes the map cover the shop and
        // both offset points.
        val params = "?format=jpg&size=${size.x}x${size.y}&visible=$westloc&visible=$eastloc&visible=$mainloc"
        return "https://maps.googleapis.com/maps/api/staticmap${params}&key=${MapsStringResources.google_maps_key.getStr()}&language=${Locale.getDefault().language}"
    }

    override fun isLocationEnabled() :Boolean {
        return try {
            // API 28 and above ask LocationManager directly. Older versions read the secure
            // LOCATION_MODE setting, treating a missing value as off.
            if (Build.VERSION.SDK_INT >= 28) {
                val locationManager = AppContext.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManager.isLocationEnabled
            } else {
                val mode = Settings.Secure.getInt(AppContext.get().contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                mode != Settings.Secure.LOCATION_MODE_OFF
            }
        }catch (ex:Throwable){
            // Any exception while querying becomes null, which the elvis turns into false.
            null
        } ?: false
    }

    /**
     * Builds the nearby-markets screen with no distance or location, passing onEnter through.
     */
    override fun getStoreMapNearScreen(context: Context, onEnter: (() -> Unit)): BaseScreen = UIScreenMapsMarketsNear(context, null, null, onEnter)

    /**
     * Opens the nearby-markets screen, which can be filtered by the given distance and location
     * pair.
     */
    override fun toStoreMapNearScreen(context: Context, distance: Int?, location: Pair<Double, Double>?) = UIScreenMapsMarketsNear(context, distance, location).toContent()

    override fun toStoreMapScreen(context: Context, data: DataResultDynamic) {
        val lat = data.getDouble(null, "lat")
        val lng = data.getDouble(null, "lng")
        // Opens nothing when either coordinate is missing. The title comes from the "comment"
        // field.
        if (lat != null && lng != null) {
            val loc = LatLng(lat, lng)
            val title = data.getString("", "comment")
            UIScreenStoreMap(context, loc, title).toContent()
        }
    }

    /**
     * Ignores excludeList and userExit and always clears the gift bullet cache.
     */
    override fun clearUserCache(excludeList: ArrayList<String>, userExit: Boolean) {
        SessiaServerGiftBulletHelper.cleanCache()
    }

    /**
     * Always returns a single-element list holding a map component bound to the given activity.
     */
    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? = listOf(ComponentActivityMap(context))


}
