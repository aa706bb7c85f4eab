// Stand-in for Google Maps' MapView: a plain view that holds the map's camera, markers and polylines, draws them on a blank background, pans on drags and reports camera moves and taps.
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import org.json.JSONArray
import org.json.JSONException
import kotlin.math.hypot

/**
 * Keeps all map state in MapImpl and redraws it through the projection on each onDraw; unlike
 * Google Maps' MapView, which extends FrameLayout and draws map tiles, this extends a bare View,
 * and a drag stops when the finger lifts, with no fling.
 */
open class MapView(context: Context, options: GoogleMapOptions?) : View(context) {

    private val options = options ?: GoogleMapOptions()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    private val map = MapImpl()

    // Lifecycle calls of the real view; the stand-in has nothing to start or stop until destroyed.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}

    fun onDestroy() {
        map.isMyLocationEnabled = false
        mainHandler.removeCallbacksAndMessages(null)
    }

    /** Hands the map over on the main thread once this call has returned, as the real view does. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        mainHandler.post { callback.onMapReady(map) }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(BACKGROUND)
        val projection = map.projection
        paint.style = Paint.Style.STROKE
        for (line in map.polylines) {
            val path = Path()
            line.points.forEachIndexed { i, point ->
                val p = projection.toScreenLocation(point)
                if (i == 0) path.moveTo(p.x.toFloat(), p.y.toFloat()) else path.lineTo(p.x.toFloat(), p.y.toFloat())
            }
            paint.color = line.options.color
            paint.strokeWidth = POLYLINE_WIDTH
            paint.strokeCap = line.options.startCap?.paintCap ?: Paint.Cap.BUTT
            paint.strokeJoin = when (line.options.jointType) {
                PolylineOptions.JOINT_ROUND -> Paint.Join.ROUND
                PolylineOptions.JOINT_BEVEL -> Paint.Join.BEVEL
                else -> Paint.Join.MITER
            }
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
        for (marker in map.markers) {
            val box = markerBox(marker, projection)
            val bitmap = marker.icon?.bitmap
            if (bitmap != null) canvas.drawBitmap(bitmap, null, box, paint)
            else {
                paint.color = Color.RED
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint)
            }
        }
        val myLocation = map.myLocation
        // Only a dot is drawn, with no accuracy circle and no my-location button, both of which
        // Google Maps shows by default.
        if (map.isMyLocationEnabled && myLocation != null) {
            val p = projection.toScreenLocation(LatLng(myLocation.latitude, myLocation.longitude))
            paint.color = Color.WHITE
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 8 * density, paint)
            paint.color = MY_LOCATION
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 6 * density, paint)
        }
    }

    /** Where a marker is drawn: its image (a 16 dp dot without one) with the bottom centre on its position. */
    private fun markerBox(marker: Marker, projection: Projection): RectF {
        val p = projection.toScreenLocation(marker.position)
        val bitmap = marker.icon?.bitmap
        val w = bitmap?.width?.toFloat() ?: (16 * density)
        val h = bitmap?.height?.toFloat() ?: (16 * density)
        return RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y.toFloat())
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && options.scrollGesturesEnabled && hypot(event.x - downX, event.y - downY) > touchSlop) {
                    dragging = true
                    map.cameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                }
                if (dragging) {
                    // The point under the finger stays under it: the camera centre moves the other way.
                    val center = map.projection.toScreenLocation(map.cameraPosition.target)
                    val target = map.projection.fromScreenLocation(
                        Point((center.x - (event.x - lastX)).toInt(), (center.y - (event.y - lastY)).toInt())
                    )
                    map.camera = CameraPosition(target, map.camera.zoom)
                    invalidate()
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (dragging) map.cameraIdleSoon() else tap(event.x, event.y)
            MotionEvent.ACTION_CANCEL -> if (dragging) map.cameraIdleSoon()
        }
        return true
    }

    private fun tap(x: Float, y: Float) {
        val projection = map.projection
        // The marker drawn last lies on top.
        map.markers.lastOrNull { markerBox(it, projection).contains(x, y) }?.let { marker ->
            if (map.onMarkerClick?.onMarkerClick(marker) != true) {
                // Google Maps centres on the marker and also opens its info window here, reporting
                // REASON_API_ANIMATION; this only moves the camera, and through animateCamera it
                // reports REASON_DEVELOPER_ANIMATION.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, map.camera.zoom))
            }
            return
        }
        val reach = maxOf(POLYLINE_WIDTH / 2, 12 * density)
        map.polylines.lastOrNull { it.options.clickable && near(it, x, y, reach, projection) }?.let {
            map.onPolylineClick?.onPolylineClick(it)
        }
    }

    private fun near(line: Polyline, x: Float, y: Float, reach: Float, projection: Projection): Boolean {
        val points = line.points.map { projection.toScreenLocation(it) }
        if (points.size == 1) return hypot(points[0].x - x, points[0].y - y) <= reach
        return points.zipWithNext().any { (a, b) -> distanceToSegment(x, y, a, b) <= reach }
    }

    private fun distanceToSegment(x: Float, y: Float, a: Point, b: Point): Float {
        val dx = (b.x - a.x).toFloat()
        val dy = (b.y - a.y).toFloat()
        val length2 = dx * dx + dy * dy
        val t = if (length2 == 0f) 0f else (((x - a.x) * dx + (y - a.y) * dy) / length2).coerceIn(0f, 1f)
        return hypot(a.x + t * dx - x, a.y + t * dy - y)
    }

    private inner class MapImpl : GoogleMap() {
        var camera = CameraPosition(LatLng(0.0, 0.0), CameraUpdateFactory.MIN_ZOOM)
        val markers = ArrayList<Marker>()
        val polylines = ArrayList<Polyline>()
        private val padding = Rect()
        private val uiSettings = UiSettings()
        private var myLocationEnabled = false
        var myLocation: Location? = null
        private var locationSource: LocationSource? = null
        private var activeSource: LocationSource? = null
        private var onCameraMoveStarted: OnCameraMoveStartedListener? = null
        private var onCameraIdle: OnCameraIdleListener? = null
        var onMarkerClick: OnMarkerClickListener? = null
        var onPolylineClick: OnPolylineClickListener? = null
        private var onMyLocationChange: OnMyLocationChangeListener? = null
        private var pendingCallback: CancelableCallback? = null
        private val idle = Runnable { onCameraIdle?.onCameraIdle() }

        override fun getUiSettings() = uiSettings

        override fun getProjection() = Projection(camera, width, height, padding, tileSize())

        override fun getCameraPosition() = camera

        private fun tileSize() = 256 * density

        override fun moveCamera(update: CameraUpdate) = setCamera(update, null)

        override fun animateCamera(update: CameraUpdate) = setCamera(update, null)

        override fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) =
            setCamera(update, callback)

        /** The stand-in does not animate: the camera jumps, and a callback finishes once the camera is idle. */
        private fun setCamera(update: CameraUpdate, callback: CancelableCallback?) {
            val geometry = MapGeometry(camera, width - padding.left - padding.right, height - padding.top - padding.bottom, tileSize())
            val next = update.resolve(geometry)
            // A new move interrupts one that has not finished yet.
            pendingCallback?.let {
                pendingCallback = null
                it.onCancel()
            }
            camera = CameraPosition(next.target, next.zoom.coerceIn(CameraUpdateFactory.MIN_ZOOM, CameraUpdateFactory.MAX_ZOOM))
            cameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
            invalidate()
            pendingCallback = callback
            cameraIdleSoon()
        }

        fun cameraMoveStarted(reason: Int) {
            onCameraMoveStarted?.onCameraMoveStarted(reason)
        }

        fun cameraIdleSoon() {
            mainHandler.removeCallbacks(idle)
            mainHandler.post {
                pendingCallback?.let {
                    pendingCallback = null
                    it.onFinish()
                }
            }
            mainHandler.post(idle)
        }

        override fun addMarker(options: MarkerOptions): Marker {
            val marker = Marker(options, { invalidate() }, { markers.remove(it); invalidate() })
            markers += marker
            invalidate()
            return marker
        }

        override fun addPolyline(options: PolylineOptions): Polyline {
            val line = Polyline(options) { polylines.remove(it); invalidate() }
            polylines += line
            invalidate()
            return line
        }

        override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
            padding.set(left, top, right, bottom)
            invalidate()
        }

        override fun isMyLocationEnabled() = myLocationEnabled

        /**
         * No location permission is checked, unlike Google Maps, which throws a SecurityException
         * when the app holds none.
         */
        override fun setMyLocationEnabled(enabled: Boolean) {
            if (enabled == myLocationEnabled) return
            myLocationEnabled = enabled
            if (enabled) activateSource() else deactivateSource()
            invalidate()
        }

        override fun setLocationSource(source: LocationSource?) {
            if (myLocationEnabled) deactivateSource()
            locationSource = source
            if (myLocationEnabled) activateSource()
        }

        private val locationListener = LocationSource.OnLocationChangedListener { location ->
            if (location == null || !myLocationEnabled) return@OnLocationChangedListener
            myLocation = location
            onMyLocationChange?.onMyLocationChange(location)
            invalidate()
        }

        private fun activateSource() {
            val source = locationSource ?: FusedSource()
            activeSource = source
            source.activate(locationListener)
        }

        private fun deactivateSource() {
            activeSource?.deactivate()
            activeSource = null
        }

        override fun setMapStyle(style: MapStyleOptions?): Boolean {
            if (style == null) return true
            // Only checks that the JSON parses as an array, and drawing ignores the style; Google
            // Maps also returns false for unknown feature types, element types or styler keys.
            return try {
                JSONArray(style.json)
                true
            } catch (e: JSONException) {
                false
            }
        }

        override fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
            onCameraMoveStarted = listener
        }

        override fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
            onCameraIdle = listener
        }

        override fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
            onMarkerClick = listener
        }

        override fun setOnPolylineClickListener(listener: OnPolylineClickListener?) {
            onPolylineClick = listener
        }

        override fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener?) {}

        override fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) {
            onMyLocationChange = listener
        }
    }

    /** The map's own location source when none is set: the fused location provider. */
    private inner class FusedSource : LocationSource {
        private val client = LocationServices.getFusedLocationProviderClient(context)
        private var listener: LocationSource.OnLocationChangedListener? = null
        private val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                result?.lastLocation?.let { listener?.onLocationChanged(it) }
            }
        }

        override fun activate(listener: LocationSource.OnLocationChangedListener) {
            this.listener = listener
            client.requestLocationUpdates(LocationRequest(), callback, Looper.getMainLooper())
        }

        override fun deactivate() {
            listener = null
            client.removeLocationUpdates(callback)
        }
    }

    private companion object {
        const val BACKGROUND = 0xFFEBE8E1.toInt()
        const val MY_LOCATION = 0xFF4285F4.toInt()
        const val POLYLINE_WIDTH = 10f
    }
}
