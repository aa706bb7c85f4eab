/*
 * Shows a map of nearby marketplace markers, optionally filtered by category or limited to one
 * store, with a bottom info panel and route drawing. After construction, a coroutine waits for the
 * GoogleMap, wires up clustering and listeners, then centres the camera on a given point, the
 * device location or the nearest marketplace. Each camera idle calls update, which builds a region
 * query, skips it if the last region already covers it, and otherwise sends a debounced,
 * token-checked marker request whose result feeds setupMarkers and the category strip. Tapping a
 * marker fills the info panel and nudges the camera, and its directions action draws a route
 * polyline or falls back to an external map app chooser.
 */
package com.session.maps.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.UIButtonGradient
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.DialogSelector
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.ProgressDialogView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.setWH
import com.session.core.extensions.storageNull
import com.session.core.extensions.showProgress
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getStr
import com.session.core.extensions.visible
import com.session.core.extensions.invisible
import com.session.core.extensions.gone
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setPaddings
import com.session.core.extensions.getDisplayWidth
import com.session.core.interfaces.getApi
import com.session.core.interfaces.IMapsHelper
import com.session.core.interfaces.registerProgressView
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.utils.LoggerCore
import com.session.core.utils.PermissionHelper
import com.session.maps.clusters.ClusterMarkerItem
import com.session.maps.clusters.MapClusterManager
import com.session.maps.clusters.ClusterMarker
import com.session.maps.MapsResources
import com.session.maps.region.MapRegionQuery
import com.session.maps.ui.items.CategoryTitleView
import com.session.maps.ui.items.IUIPanelInfo
import com.session.maps.ui.items.InfoPanelView
import com.session.maps.ui.items.UIItemMapCategory
import com.garraria.AnimationUtils
import com.garraria.Display
import com.garraria.DrawableUtils
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.ToastHelper
import com.garraria.recycle.DataItemHorizontalSpace
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.double
import com.garraria.updater.dynamic
import com.garraria.updater.int
import com.garraria.updater.list
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt
import kotlinx.coroutines.Job

/**
 * A non-null storeId hides the category strip and title, moves the location button and changes the
 * in-app url and isGift. A non-null onAuthClick switches on registration mode, which adds the
 * login button and allows the help overlay.
 */
@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
@Keep
class UIScreenMapsMarketsNear(
  context: Context,
  private val storeId: Int?,
  private val defLatLng: Pair<Double, Double>?,
  private val onAuthClick: (() -> Unit)? = null
) : BaseScreen(context), IScreenOnKeyBack, IMapsHelper.IScreenMapsMarketsNear {

  /**
   * Assigned only inside the getMapAsync callback of initMap, so update, moveCamera or
   * correctCameraPosition called before that completes would hit an uninitialised lateinit.
   */
  internal lateinit var map: GoogleMap
  /**
   * Filled by the map's location change listener and by mainMapInit. While it is null, distances
   * are not written, routes have no origin and the chooser shows a warning.
   */
  var myLatLng: LatLng? = null
  /**
   * Persisted list of ints handed to MapClusterManager, whose renderer records clicked items
   * through markViewed.
   */
  private val viewedArrayStorage = SettingHelper.Storage.Create("SessiaServerGiftBulletHelper_viewedArrayStorage", ArrayList<Int>())
  /**
   * Registration mode is decided purely by whether a login callback was passed.
   */
  private val isRegistration = onAuthClick != null
  private val animationDurationConst = 300
  private val defaultLatLngConst = LatLng(55.75222, 37.61556)
  /**
   * Like map, created only in initMap; setupMarkers and update both rely on it.
   */
  internal lateinit var clusterManager: MapClusterManager
  private var lastPolyline: Polyline? = null
  /**
   * Registered under ScreenId; shown when a marker request starts and hidden only by the response
   * whose arguments match lastToken.
   */
  internal val progressView = ProgressDialogView<Serializable>(context).apply { registerProgressView(this, ScreenId) }
  // Remembers the last touch so a tap can be matched against the drawn marker bounds
  internal val mapView = object : MapView(context, GoogleMapOptions().scrollGesturesEnabled(true).zoomGesturesEnabled(true).mapType(GoogleMap.MAP_TYPE_NORMAL)) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
      lastTouchEvent = ev
      return super.dispatchTouchEvent(ev)
    }
  }
  /**
   * Set only after both initMap and mainMapInit finish; it gates the refresh on reattach and the
   * help overlay.
   */
  var isInitialized = false
  /**
   * Holds the items from the latest setupMarkers at their original positions, before duplicate
   * positions are spread. Id lookups for reselection and getDirectionsById search this set.
   */
  internal val clusterItemSet = mutableSetOf<ClusterMarkerItem>()
  /**
   * Each entry pairs a panel with a predicate deciding whether it shows given marker data;
   * setSelectedMarker takes the first match. Every panel starts invisible, a downward swipe closes
   * the selection, and the directions action routes to the position read from the passed data.
   */
  private val listOfCards = listOf<Pair<IUIPanelInfo, (DataResultDynamic) -> Boolean>>(
    Pair(InfoPanelView(context), { true })
  ).also {
    it.forEach {
      it.first.invisible()
      it.first.setSwipeCallback {
        if (it == EnumSwipeDirection.Down) {
          closePanel()
        }
      }
      it.first.setGetDirectionsCallback {
        getPositionFromData(it)?.let { getDirections(it) }
      }
    }
  }

  /**
   * Floating button that animates the camera back to the last known device location at
   * maxZoomConst; it does nothing until a location is known.
   */
  private val containerMyLocation = BitmapPaintGetterView(context).apply {
    setPaddings(Dimens.d8)
    this.getter.setResource("ic_map_location_svg", widthIcon)
    background = DrawableUtils.Round(colorWithAlpha(Color.WHITE, 240), Dimens.f8)
    elevationSafe(Dimens.f5)
    click {
      myLatLng?.let { moveCamera(it, null, true) }
    }
  }
  /**
   * A changed value clears the selection, requests markers immediately for the new filter, then
   * tries to frame the nearest matching marketplace. Assigning the same value again does nothing.
   */
  private var selectedCategory: Int? = null
    set(value) {
      if (field != value) {
        field = value
        closePanel()
        update(false)
        showNearestByCategory()
      }
    }
  internal var lastTouchEvent: MotionEvent? = null
  /**
   * Hash of the arguments of the most recent marker request; any response computed from other
   * arguments is dropped in requestMarkers.
   */
  internal var lastToken: Int? = null
  /**
   * Horizontal category strip, built only when there is no storeId. Picking an item sets
   * selectedCategory from its "id" and, when that is non-null, swaps the strip for a title using
   * pluralName or else name, coloured by "color", with light grey when the colour is missing or
   * unparsable.
   */
  private val categoryListView = if (storeId == null) UISessionRequestRecycle(context).apply {
    if (Build.VERSION.SDK_INT >= 24) forceHasOverlappingRendering(true)
    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
    isEnabled = false
    setOnItemClick { _, _, data ->
      if (data is DataResultDynamic.DataItemDynamic) {
        selectedCategory = data.getInteger(null, "id")
        if (selectedCategory != null) {
          showCategoryTitleView(
            data.getString(null, "pluralName") ?: data.getString("", "name"),
            data.getString(null, "color")?.let { try { Color.parseColor(it) } catch (_: Throwable) { null } }
              ?: Color.LTGRAY
          )
        }
      }
    }
  } else null
  /**
   * Tapping the title clears the category filter and fades the strip and login button back in.
   */
  private val categoryTitleView = if (storeId == null) CategoryTitleView(context).apply {
    gone()
    click {
      selectedCategory = null
      AnimationUtils.fadeout(this@apply, animationDurationConst)
      AnimationUtils.fadein(categoryListView, animationDurationConst)
      buttonAuth?.let { AnimationUtils.fadein(it, animationDurationConst) }
    }
  } else null
  /**
   * Login button present only in registration mode; its vertical position is set in onLayout.
   */
  private val buttonAuth = if (isRegistration) UIButtonGradient(context).apply {
    setText(getStr("map_login_button"))
    setColor(Color.WHITE)
    setPadding(Dimens.d16, 0, Dimens.d16, 0)
    elevationSafe(Dimens.f8)
    setCustomTextColor(-0x9ec402)
    click { onAuthClick?.invoke() }
  } else null

  private var lastLocationStore by storageNull<DataResultDynamic?>()
  private var lastNearLocationStore by storageNull<DataResultDynamic?>()
  /**
   * Side length in pixels of the box the near-location bounds are fitted into, three fifths of
   * display width; e.g. 648 on a 1080-pixel-wide display.
   */
  private val boundingNearPoint = getDisplayWidth() * 3 / 5

  /**
   * Views are added bottom to top, so the info panels and progress overlay cover the map and
   * controls. mainMapInit must wait for initMap because its camera moves need map, and myLatLng
   * passed there is null unless a location arrived before.
   */
  init {
    addView(mapView, LPR.create().get())
    if (storeId == null) {
      addView(categoryTitleView, LPR.createMW().margins(Dimens.d48, Display.topPadding + Dimens.d3, Dimens.d56).get())
      addView(categoryListView, LPR.create(UIItemMapCategory.heightConst).bottom().marginBottom(Dimens.d16).get())
    }
    buttonAuth?.let { addView(it, LPR.createWrap().right().marginRight(Dimens.d16).get()) }
    // The location button sits above the category strip when one exists, otherwise just above the
    // bottom edge.
    addView(containerMyLocation, LPR.create(widthIcon, widthIcon).bottom().right().margins(0, 0, Dimens.d10, if (storeId != null) Dimens.d16 else UIItemMapCategory.heightConst + Dimens.d24).get())
    listOfCards.forEach { addView(it.first as View, LPR.createMW().bottom().get()) }
    addView(progressView, LPR.create().get())
    launch {
      initMap()
      mainMapInit(myLatLng)
      isInitialized = true
    }
  }

  /**
   * Zoom used whenever the camera is centred on a single point without a bounds box.
   */
  private val maxZoomConst = 15.5f
  /**
   * Stays true until a camera move starts or moveCamera runs; while true, moveCamera jumps instead
   * of animating by default.
   */
  private var isFirstCameraMoving = true
  private var lastMarkersStore by storageNull<DataResultDynamic?>()
  /**
   * Makes onAttachedToWindow skip the MapView resume and refresh on the very first attach.
   */
  private var isFirstLaunch = true
  private val directionsBoundsPadding = Dimens.d16

  override fun getScreenTopLayout() = TopLayout.Top
  /**
   * Back first closes an open marker panel and consumes the press; only with no selection is it
   * passed on.
   */
  override fun isBlockBack() = if (selectedMarker != null) {
    closePanel()
    true
  } else false

  override fun getTopBarVisibility() = INVISIBLE
  override fun hasSupportButton() = false

  /**
   * Region of the last issued marker request, already expanded by getMultiplied; needUpdateMarkers
   * compares new regions against it.
   */
  internal var lastRequestedRegion: MapRegionQuery? = null
  /**
   * Suspends until getMapAsync delivers the map, then configures it; the continuation resumes only
   * after map and clusterManager are assigned.
   */
  suspend fun initMap() { suspendCoroutine<Unit> { cont -> mapView.getMapAsync { mapParam ->
    // Picks the topmost marker under the last touch, falling back to what the cluster manager reported
    fun clickMarker(item: ClusterMarkerItem?, cluster: Cluster<ClusterMarkerItem>?) {
      // Each marker's hit box is its drawn size with the bottom centre at the marker's screen
      // point; e.g. a 40x50 marker at (200, 300) covers x 180 to 220 and y 250 to 300. Among hits
      // the one with the greatest screen y wins. With no hit, the item or cluster passed by the
      // cluster manager is used.
      val event = lastTouchEvent
      var clickedObj: Any? = null
      if (event != null) {
        val markers = ArrayList<Marker>()
        markers.addAll(clusterManager.markers)
        markers.addAll(clusterManager.clusterMarkers)
        var clickedPoint: Point? = null
        for (marker in markers) {
          val clusterItem = marker.tag as? ClusterMarkerItem
          val clusterObj = marker.tag as? ClusterMarker
          val size = clusterItem?.markerSize ?: clusterObj?.markerSize
          if (size != null) {
            val point = mapParam.projection.toScreenLocation(marker.position)
            val rect = Paints.Rect
            rect.setWH(point.x - size.width / 2, point.y - size.height, size.width, size.height)
            if (rect.contains(event.x.toInt(), event.y.toInt()) && (clickedPoint?.y ?: 0) < point.y) {
              clickedPoint = point
              clickedObj = clusterItem ?: clusterObj
            }
          }
        }
      }
      // A hit item is marked viewed and, in developer mode, its data is logged. When it carries a
      // gift under store, the store record is looked up through ThreadHelper and merged under
      // "store" before the panel opens.
      if (clickedObj is ClusterMarkerItem) {
        val clickedItem = clickedObj
        clusterManager.renderer.markViewed(clickedItem)
        if (Core.Developer.get()) {
          val markerLog = clickedItem.data.toString()
          LoggerCore.send("MarkerLog", "", markerLog)
          ThreadTransanction.log("MarkerLog", markerLog)
        }
        if (clickedItem.data.dynamic("store", "gifts", 0) != null) {
          val markerData = clickedItem.data
          ThreadHelper.execute({ getStoreData(clickedItem.data.getInteger(null, "store_id")) }, { storeData ->
            storeData?.let { markerData.setJSONObject(it.getBodyJson(), "store") }
            setSelectedMarker(clickedItem)
          })
        } else setSelectedMarker(clickedItem)
      } else if (clickedObj is ClusterMarker) {
        // A hit cluster zooms the camera to fit its items.
        zoomIn(clickedObj.cluster)
      } else if (item != null) {
        setSelectedMarker(item)
      } else if (cluster != null) {
        zoomIn(cluster)
      }
    }

    map = mapParam
    val uiSettings = map.uiSettings
    uiSettings.isMapToolbarEnabled = false
    uiSettings.isTiltGesturesEnabled = false
    uiSettings.isRotateGesturesEnabled = false
    uiSettings.isMyLocationButtonEnabled = false
    // Any camera move start ends the first-move phase, so later default moveCamera calls animate.
    map.setOnCameraMoveStartedListener { isFirstCameraMoving = false }
    map.setOnMyLocationButtonClickListener {
      myLatLng?.let { moveCamera(it, null, true) }
      true
    }
    // Every camera idle requests markers through the debounced path of update.
    map.setOnCameraIdleListener { update() }
    map.setOnMyLocationChangeListener { myLatLng = LatLng(it.latitude, it.longitude) }
    // In debuggable builds this location source ignores activation, so the map gets no location
    // updates from it.
    if (BaseApp.current.debugable) map.setLocationSource(object : LocationSource {
      override fun activate(listener: LocationSource.OnLocationChangedListener) {}
      override fun deactivate() {}
    })
    // The location layer depends on fine location permission; without it the change listener never
    // sets myLatLng.
    map.isMyLocationEnabled = PermissionHelper.hasPermission("android.permission.ACCESS_FINE_LOCATION")
    // A style load failure is only printed, and the map keeps its default style.
    try { map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, MapsResources.mapstyle_v3)) } catch (t: Throwable) { t.printStackTrace() }
    clusterManager = MapClusterManager(context, map, viewedArrayStorage)
    // Both listeners return true, consuming the click so the default marker handling does not run.
    clusterManager.setOnClusterItemClickListener { item ->
      clickMarker(item, null)
      true
    }
    clusterManager.setOnClusterClickListener { cluster ->
      clickMarker(null, cluster)
      true
    }
    // The cluster manager must be the map's marker click listener for its item and cluster
    // listeners to fire.
    map.setOnMarkerClickListener(clusterManager)
    // Tapping the drawn route reopens the external app chooser for the last destination.
    if (IS_NEW_DIRECTIONS) map.setOnPolylineClickListener { lastDestLatLng?.let { showOurChooser(it) } }
    cont.resume(Unit)
  }}}

  fun getLastNearLocation() = lastNearLocationStore
  private fun setLastNearLocation(data: DataResultDynamic) { lastNearLocationStore = data }
  /**
   * With nearest given, it is stored as the last near location and the camera fits a box around
   * the user and it. Under 500 m apart, the box spans 500 m along their line centred on position:
   * at 100 m, interpolation is 5 and the corners sit at fractions 2.5 and -2.5, 250 m either side.
   * If building throws, the camera centres on position at maxZoomConst.
   */
  internal fun moveCamera(position: LatLng, nearest: LatLng?, isAnimated: Boolean = !isFirstCameraMoving) {
    isFirstCameraMoving = false
    var update = if (nearest != null) {
      setLastNearLocation(DataResultDynamic().apply {
        setDouble(nearest.latitude, "lat")
        setDouble(nearest.longitude, "lon")
      })
      val distance = SphericalUtil.computeDistanceBetween(position, nearest)
      try {
        val bounds =  if (distance < 500) {
          val interpolation = 500 / distance
          LatLngBounds.builder()
            .include(SphericalUtil.interpolate(position, nearest, interpolation/2))
            .include(SphericalUtil.interpolate(position, nearest, -interpolation/2))
            .build()
        } else LatLngBounds.builder().include(position).include(nearest).build()
        CameraUpdateFactory.newLatLngBounds(bounds, boundingNearPoint, boundingNearPoint, 0)
      } catch (_: Throwable) { null }
    } else null
    if (update == null) update = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(position).zoom(maxZoomConst).build())
    if (isAnimated) map.animateCamera(update) else map.moveCamera(update)
  }

  /**
   * With a known location, distance is written into the data in kilometres with one decimal and an
   * English decimal point; e.g. 1234 m becomes "1.2" plus the unit string. Opening and camera
   * correction are posted so the panel lays out its new data before its height is read, and every
   * other panel is closed.
   */
  fun setSelectedMarker(selectedMarker: ClusterMarkerItem) {
    this.selectedMarker = selectedMarker
    val lat = myLatLng
    if (lat != null) {
      val distance = SphericalUtil.computeDistanceBetween(lat, selectedMarker.position).div(1000)
      val str = String.format(Locale.ENGLISH, "%.1f ${getStr("unit_km")}", distance)
      selectedMarker.data.setString(str, "distance")
    }
    val panel = listOfCards.firstOrNull { pair -> pair.second(selectedMarker.data) }
    if (panel != null) {
      panel.first.apply {
        bringToFront()
        setData(selectedMarker.data)
        this@UIScreenMapsMarketsNear.post {
          beforeOpen()
          showInfoPanel(panel.first as View)
          getPositionFromData(selectedMarker.data)?.let { correctCameraPosition(it, panel.first.getActualHeight()) }
        }
      }
    }
    listOfCards.forEach { if (it.first != panel?.first) closeInfoPanel(it.first as View) }
  }

  /**
   * Shifts the camera just enough to bring the marker inside a margin: below status padding, shell
   * panel and paddingTop, above the info panel of height bottom plus paddingTop, and
   * paddingHorizontal from each side. E.g. map height 1000, bottom 300, paddingTop 40, marker y
   * 680: 720 > 700, so yCof is 20, the centre moves 20 px down and the marker rises 20 px, zoom
   * unchanged.
   */
  private fun correctCameraPosition(position: LatLng, bottom: Int) {
    val point = map.projection.toScreenLocation(position)
    val paddingTop = Dimens.d40
    val paddingHorizontal = Dimens.d32
    val screenPaddingTop = paddingTop + Display.topPadding + UIShell.panelHeight
    var xCof = 0
    var yCof = 0
    if (point.y + paddingTop > mapView.measuredHeight - bottom) yCof = point.y + paddingTop - (mapView.measuredHeight - bottom)
    else if (point.y - screenPaddingTop < 0) yCof = point.y - screenPaddingTop
    if (point.x + paddingHorizontal > mapView.measuredWidth) xCof = point.x + paddingHorizontal - mapView.measuredWidth
    else if (point.x - paddingHorizontal < 0) xCof = point.x - paddingHorizontal

    // A marker already inside the margin leaves the camera untouched.
    if (xCof != 0 || yCof != 0) {

      val screenPos = Point().apply {
        x = measuredWidth/2 + xCof
        y = measuredHeight/2 + yCof
      }
      val moveTarget = map.projection.fromScreenLocation(screenPos)

      map.animateCamera(CameraUpdateFactory.newLatLngZoom(moveTarget, map.cameraPosition.zoom), 300, object : GoogleMap.CancelableCallback {
        override fun onFinish() {}
        override fun onCancel() {}
      })
    }
  }

  override fun getInAppUrl() = if (storeId == null) "/maps/markets/near" else "/maps/markets/near/${storeId}"
  /**
   * Offered only after init, in registration mode and on the general map; its callback requests
   * markers at once.
   */
  override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay? get() = if (isInitialized && isRegistration && storeId == null)
    "map".overlayByAppData { update(false) }
  else null

  /**
   * Later attaches resume and start the MapView, then force a marker request that bypasses
   * needUpdateMarkers. A remaining selection is reopened, recomputing its distance and camera
   * position.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isFirstLaunch) {
      try { mapView.onResume() } catch(t: Throwable) { Logger.send("Error", t) }
      try { mapView.onStart() } catch(t: Throwable) { Logger.send("Error", t) }
      if (isInitialized) update(false, true)
    }
    isFirstLaunch = false
    selectedMarker?.apply { setSelectedMarker(this) }
  }

  /**
   * Errors while pausing and stopping the map are swallowed here, while onDestroyScreen logs them.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    try { mapView.onPause() } catch(t: Throwable) {  }
    try { mapView.onStop() } catch(t: Throwable) {  }
  }

  override fun onDestroyScreen() {
    super.onDestroyScreen()
    try { mapView.onPause() } catch(t: Throwable) { Logger.send("Error", t) }
    try { mapView.onStop() } catch(t: Throwable) { Logger.send("Error", t) }
    try { mapView.onDestroy() } catch(t: Throwable) { Logger.send("Error", t) }
  }

  override fun onLayout(
    changed: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    super.onLayout(changed, left, top, right, bottom)
    // Centres the login button vertically in the top bar strip under the status padding; with
    // topPadding 24, panelHeight 56 and button height 40 it sits at 32.
    buttonAuth?.let { it.translationY = Display.topPadding + (UIShell.panelHeight - it.measuredHeight) / 2f }
  }

  private var lastHashOfData: Int? = null
  private var selectedMarker: ClusterMarkerItem? = null
  private var markersData: DataResultDynamic? = null
  /**
   * Returns early when the data's hashCode equals the last one. Items come from
   * markerData.marker_list, or heatmapData.heatmap_item_list when that is empty. Each without an
   * id gets one hashed from store_id and point coordinates, is enriched from store_list, and is
   * kept only if it has a position. markersData is assigned before the loop because getStoreData
   * reads it.
   */
  fun setupMarkers(markersData: DataResultDynamic) {
    val hash = markersData.hashCode()
    if (lastHashOfData != null && lastHashOfData == hash) return
    clusterManager.setAnimation(true)
    lastHashOfData = hash
    this.markersData = markersData
    val markersItems = markersData.getItemsArray("id", null,false,"markerData", "marker_list", "{index}")
    val hitMapItems = markersData.getItemsArray("id", null, false,"heatmapData", "heatmap_item_list", "{index}")
    clusterManager.clearItems()
    clusterItemSet.clear()
    for (item in markersItems.ifEmpty { hitMapItems })    {
      if (item.int("id") == null) item.setInteger(FormHashCalculator.Get(
        item.int("store_id"),
        item.double("point", "lat"),
        item.double("point", "lng")
      ), "id")
      item.getInteger(null, "store_id")?.let { storeId -> getStoreData(storeId)?.also {
        it.getString(null, "category", "color")?.let { item.setString(it, "color") }
        item.setJSONObject(it.getBodyJson(), "store")
      } }
      getPositionFromData(item)?.also { clusterItemSet += ClusterMarkerItem(position = it, data = item) }
    }
    // Groups items by exact position; a lone item is added to the cluster manager unchanged.
    val tempMap = mutableMapOf<LatLng, MutableList<ClusterMarkerItem>>()
    for (item in clusterItemSet) {
      tempMap.getOrPut(item.position) { mutableListOf() } += item
    }
    // Markers sharing one position are spread into a small grid so each stays clickable
    for (group in tempMap) if (group.value.size > 1) {
      // For n items at one spot, gridCount is ceil(sqrt n) and each step is 0.00003 degrees. With
      // n = 5: gridCount 3 and startLat 2; index 4 gives row 1 and column 1, a longitude shift of
      // (1 - 1.5) * 0.00003 = -0.000015 and a latitude shift of (1 - 1.0) * 0.00003 = 0. Only the
      // cluster manager gets the shifted copies.
      val gridCount = ceil(sqrt(group.value.size.toDouble())).toInt()
      val startLat = floor(group.value.size.div(2.0))
      group.value.forEachIndexed { index, clusterItem ->
        val row = index % gridCount
        val column = index / gridCount
        val newLongitude = clusterItem.position.longitude + (row - gridCount / 2.0) * 0.00003
        val newLatitude = clusterItem.position.latitude + (column - startLat / 2.0) * 0.00003
        val newPosition = LatLng(newLatitude, newLongitude)
        clusterManager.addItem(ClusterMarkerItem(newPosition, clusterItem.title, clusterItem.snippet, clusterItem.data))
      }
    }
    else clusterManager.addItem(group.value[0])

    // After reclustering, the selection is matched by id in the new set and reopened, or the panel
    // closes when it is gone.
    clusterManager.cluster()
    selectedMarker?.data?.apply {
      val selectedId = int("id")
      val marker = clusterItemSet.firstOrNull { it.data.int("id") == selectedId }
      if (marker == null) closePanel() else setSelectedMarker(marker)
    }
    setupCategories(markersData)
  }

  /**
   * Searches store_list in the current markersData for an item whose id equals the argument; null
   * with no data or no match.
   */
  private fun getStoreData(integer: Int?) = markersData?.searchItem("markerData", "store_list") { item, _ -> item.getInteger(null, "id") == integer }
  val lastLocationData get() = lastLocationStore
  private fun setLastLocation(data: DataResultDynamic) { lastLocationStore = data }
  /**
   * The camera centre is defLatLng, else myLatLng, else defaultLatLngConst, and that centre is
   * stored as the last location. The nearest marketplace is requested only without defLatLng, and
   * an existing selection is reopened instead of moving the camera.
   */
  suspend fun mainMapInit(myLatLng: LatLng?) {
    this.myLatLng = myLatLng
    val latLng = defLatLng?.let { LatLng(it.first, it.second) } ?: this.myLatLng ?: defaultLatLngConst
    setLastLocation(DataResultDynamic().apply {
      setDouble(latLng.latitude, "lat")
      setDouble(latLng.longitude, "lon")
    })
    val nearest = if (defLatLng != null) null else getNearestMarketplace(latLng)
    selectedMarker?.apply { setSelectedMarker(this) }
      ?: moveCamera(latLng, nearest)
  }

  /**
   * Returns null when the response is missing, not ok, has no data or lacks nearestPoint lat or
   * lng; the query uses the current category and isGift.
   */
  private suspend fun getNearestMarketplace(latLng: LatLng): LatLng? {
    val args = getApi().marketplaceApi.argsGetNearestMarketplace(latLng.latitude, latLng.longitude, selectedCategory, isGift())
    val response = getApi().marketplaceApi.getNearestMarketplace.sendAsync(*args).await()
    if (response == null || !response.isOk) return null
    val data = response.data ?: return null
    val lat = data.double("nearestPoint", "lat")
    val lng = data.double("nearestPoint", "lng")
    return if (lat != null && lng != null) LatLng(lat, lng) else null
  }

  /**
   * Skips a request when the last region has the same category and reports containing the new one,
   * unless the first item carries "count" and zoom rose by more than one level; 12 to 13.5
   * refetches, 12 to 13 does not.
   */
  private fun needUpdateMarkers(requested: MapRegionQuery): Boolean {
    val lastRegion = lastRequestedRegion
    if (lastRegion != null && lastRegion.category == requested.category && lastRegion.contains(requested)) {
      val count = clusterItemSet.firstOrNull()?.data?.getInteger(null, "count")
      if (count == null || !(lastRegion.zoom < requested.zoom - 1)) return false
    }
    return true
  }

  /**
   * The progress view shows at once. The callback discards any response whose argument hash
   * differs from lastToken, so only the latest request stores its data as last markers and passes
   * it to setupMarkers.
   */
  private fun requestMarkers(args: Array<out Any?>) {
    progressView.visible()
    getApi().marketplaceApi.getMarkers.SendWithCallback({ response ->
      if (lastToken != FormHashCalculator.Get(*args)) return@SendWithCallback
      progressView.gone()
      if (response.isOk) response.data?.let {
        setLastMarkers(it)
        setupMarkers(it)
      }
    }, *args)
  }

  /**
   * Fits the camera to every item of the cluster with Dimens.d100 padding over 600 ms and closes
   * any panel.
   */
  private fun zoomIn(cluster: Cluster<ClusterMarkerItem>) {
    val builder = LatLngBounds.Builder()
    for (item in cluster.items) {
      builder.include(item.position)
    }
    val bounds = builder.build()
    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Dimens.d100), 600, object : GoogleMap.CancelableCallback {
      override fun onFinish() {}
      override fun onCancel() {}
    })
    closePanel()
  }

  /**
   * Does nothing when a storeId was given. Each nearbyCategoryList entry gets the subtype
   * registered in the companion init, so it renders as UIItemMapCategory between spacers.
   */
  private fun setupCategories(markers: DataResultDynamic) {
    if (categoryListView == null) return
    val data = mutableListOf<Any>().apply {
      this += DataItemHorizontalSpace(Dimens.d16)
      markers.list("nearbyCategoryList")?.forEach {
        it.subtype = "SubtypeUIItemMapBusinessCategory"
        this += it
      }
      if (isNotEmpty()) this += DataItemHorizontalSpace(Dimens.d16)
    }
    categoryListView.setAdapter(data)
  }

  /**
   * Cross-fades from the strip to the title and hides the login button.
   */
  private fun showCategoryTitleView(categoryName: String, color : Int) {
    categoryTitleView?.setData(categoryName, color)
    AnimationUtils.fadeout(categoryListView, animationDurationConst)
    AnimationUtils.fadein(categoryTitleView, animationDurationConst)
    buttonAuth?.let { AnimationUtils.fadeout(it, animationDurationConst) }
  }

  /**
   * Slides a visible panel down by its own height; it stays VISIBLE and is only translated off
   * screen.
   */
  private fun closeInfoPanel(panel: View) {
    val animationValue = (panel.height).toFloat()
    val desiredPos = animationValue
    if (panel.visibility == VISIBLE) ObjectAnimator.ofFloat(panel, "translationY", desiredPos).setDuration(300).start()
  }

  /**
   * On first show the panel is made visible and placed one height below before sliding up to 0.
   */
  private fun showInfoPanel(panel: View) {
    if (panel.visibility != VISIBLE) {
      panel.visible()
      panel.translationY = (panel.getHeight()).toFloat()
    }
    ObjectAnimator.ofFloat(panel, "translationY", 0f).setDuration(300).start()
  }

  /**
   * Clearing selectedMarker lets back presses pass through again and stops reselection on reattach
   * or after new markers.
   */
  fun closePanel() {
    selectedMarker = null
    listOfCards.forEach { closeInfoPanel(it.first as View) }
  }

  /**
   * Cancels any running nearest search first. Without a location, or with no category and the
   * location off screen, it only requests markers now. Otherwise it frames the location and the
   * nearest marketplace, and requests markers if none is found.
   */
  private fun showNearestByCategory() {
    jobNearestMarketplace?.let { if (it.isActive) it.cancel() }
    val myLocation = myLatLng
    if (myLocation == null) {
      update(false)
      return
    }
    if (selectedCategory == null && !map.projection.visibleRegion.latLngBounds.contains(myLocation)) {
      update(false)
      return
    }
    jobNearestMarketplace = launch {
      val nearest = getNearestMarketplace(myLocation)
      if (nearest != null) moveCamera(myLocation, nearest) else update(false)
    }
  }

  private var lastHandler: Runnable? = null
  /**
   * Builds a query from the visible region, zoom, category, storeId and isGift. When forced or
   * needed and the expanded query has args, they replace any pending delayed request, set
   * lastToken and lastRequestedRegion, and are sent after 500 ms or at once, so idles within 500
   * ms keep only the last. Otherwise only clusterManager.onCameraIdle runs.
   */
  internal fun update(requestWithDelay: Boolean = true, forceRequest: Boolean = false) {
    val region = map.projection.visibleRegion
    val zoom = map.cameraPosition.zoom
    val requested = MapRegionQuery(region.nearLeft, region.farRight, zoom,  selectedCategory, storeId, isGift())
    if (forceRequest || needUpdateMarkers(requested)) requested.getMultiplied().let { multiplied ->
      multiplied.args?.also { args ->
        lastHandler?.also {
          lastHandler = null
          removeCallbacks(it)
        }
        lastToken = FormHashCalculator.Get(*args)
        lastRequestedRegion = multiplied
        if (requestWithDelay) lastHandler = Runnable { requestMarkers(args) }.apply { postDelayed(this, 500) }
        else requestMarkers(args)
      }
    } else clusterManager.onCameraIdle()
  }

  fun getLastMarkers() = lastMarkersStore
  fun setLastMarkers(data: DataResultDynamic) {
    lastMarkersStore = data
  }

  internal var lastDestLatLng: LatLng? = null
  /**
   * Origin and destination are sent as "longitude,latitude" strings, and the origin is null
   * without a location. withProgress toggles the progress indicator around the call, and a non-ok
   * response changes nothing.
   */
  private fun getDirections(destLatLng: LatLng, withProgress: Boolean = true) {
    launch {
      val param = arrayOf<Any?>(
        myLatLng?.let { "${it.longitude.toFloat()},${it.latitude.toFloat()}" },
        "${destLatLng.longitude.toFloat()},${destLatLng.latitude.toFloat()}"
      )
      if (withProgress) showProgress()
      val response = getRequestOpenrouteserviceDirections().sendAsync(*param).await()
      if (withProgress) hideProgress()
      if (!response.isOk) return@launch
      with (response.data!!) {
        // The first feature's bbox is read as west, south, east, north and turned into a camera
        // box with directionsBoundsPadding; anything but four numbers leaves the camera alone.
        val firstId = getItemsArray("id", null,true,"features", "{index}")?.getOrNull(0)
        val bboxArray = firstId?.getArray("bbox")
        var cameraUpdate: CameraUpdate? = null
        bboxArray?.run {
          if (length() != 4) return@run
          val west = optDouble(0)
          val south = optDouble(1)
          val east = optDouble(2)
          val north = optDouble(3)
          if (west.isNaN() || south.isNaN() || east.isNaN() || north.isNaN()) return@run
          val bounds = LatLngBounds.builder().include(LatLng(south, west)).include(LatLng(north, east)).build()
          cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, directionsBoundsPadding)
        }
        // Coordinates arrive as [longitude, latitude] pairs and are swapped into LatLng; pairs
        // with a missing value are skipped.
        val positions = mutableListOf<LatLng>().apply {
          val coordinateList = firstId?.dynamic("geometry")?.getArray("coordinates")
          for (i in 0 until (coordinateList?.length() ?: 0)) {
            with (coordinateList?.optJSONArray(i)) {
              val point1 = this?.optDouble(0) ?: Double.NaN
              val point2 = this?.optDouble(1) ?: Double.NaN
              if (!point1.isNaN() && !point2.isNaN()) add(LatLng(point2, point1))
            }
          }
        }
        // A route replaces the previous polyline, closes the panel and records the destination for
        // polyline taps; with no points the external chooser opens instead.
        if (positions.isNotEmpty()) {
          val styleStartOfPolyline = RoundCap()
          val options = PolylineOptions()
            .geodesic(true)
            .color(0xFF736AC5.toInt())
            .jointType(2)
            .startCap(styleStartOfPolyline)
            .endCap(styleStartOfPolyline)
            .clickable(true)
            .addAll(positions)
          closePanel()
          lastPolyline?.remove()
          lastPolyline = map.addPolyline(options)
          lastDestLatLng = destLatLng
          cameraUpdate?.apply { map.animateCamera(this) }
        } else showOurChooser(destLatLng)
      }
    }
  }

  /**
   * Created on first use and reused for every later route request.
   */
  @get:JvmName("requestOpenrouteserviceDirectionsLazy") private val requestOpenrouteserviceDirections by lazy(OpenrouteserviceDirectionsRequest(context))
  private fun getRequestOpenrouteserviceDirections() = requestOpenrouteserviceDirections
  /**
   * Top-level lat and lng take precedence over point.lat and point.lng; a position needs both
   * values.
   */
  private fun getPositionFromData(data: DataResultDynamic): LatLng? = data.run {
    val lat = getDouble(null, "lat") ?: getDouble(null, "point", "lat")
    val lng = getDouble(null, "lng") ?: getDouble(null, "point", "lng")
    if (lat == null || lng == null) null else LatLng(lat, lng)
  }
  /**
   * Finds the marker by id in clusterItemSet and returns false when it is absent; the flag is
   * passed to getDirections as withProgress.
   */
  override fun getDirectionsById(id: Int, animateCamera: Boolean) = clusterItemSet.firstOrNull { it.data.int("id") == id }?.run {
    getDirections(this.position, animateCamera)
    true
  } ?: false

  /**
   * Straight-line distance in metres from the device location; null without a location or a
   * position in the data.
   */
  override fun getDistanceTo(markerData: DataResultDynamic): Double? {
    val myLatLng = myLatLng ?: return null
    val positionFromData = getPositionFromData(markerData) ?: return null
    return SphericalUtil.computeDistanceBetween(myLatLng, positionFromData)
  }

  override fun getLastLocation(): Pair<Double, Double>? = myLatLng?.let { Pair(it.latitude, it.longitude) }

  override fun toRegistration() {
    onAuthClick?.invoke()
  }

  /**
   * Lists installed activities that handle geo: view intents and keeps those MapType recognises by
   * package name. The chosen entry launches directions from myLatLng to destPoint, and a toast
   * warns when there is no location or no usable app.
   */
  fun showOurChooser(destPoint: LatLng) {
    if (myLatLng == null) {
      ToastHelper.show(getStr("screen_map_toast_no_location_warning"))
      return
    }
    val activities = context.packageManager?.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), 0) ?: return
    val list = mutableListOf<ResolveInfo>().apply {
      activities.forEach {
        if (MapType.getTypeByPackageName(it.activityInfo.packageName) != null) add(it) }
    }
    if (list.isNotEmpty()) DialogSelector(context).apply {
      setWidthStyle(DialogWidth.Medium)
      setData(getStr("screen_map_dialog_direction_title"), list.map { MapType.getTypeByPackageName(it.activityInfo.packageName)?.getNameStr() }) {
        list.getOrNull(it)?.activityInfo?.packageName?.also {
          MapType.getTypeByPackageName(it)?.apply { MapType.startActivityForDirections(context, this, myLatLng!!, destPoint) }
        }
      }
      show()
    } else ToastHelper.show(getStr("screen_map_toast_no_apps_warning"))
  }

  /**
   * True only in the KICKBACKS app on the general map; null, not false, otherwise.
   */
  private fun isGift() = if (AppType.KICKBACKS.isCurrent() && storeId == null) true else null
  /**
   * Nearest-marketplace lookup started by showNearestByCategory, cancelled when the next one
   * starts.
   */
  internal var jobNearestMarketplace: Job? = null

  override fun getTopBarColor() = Color.WHITE
  override fun getTopBarForegroundColor() = Color.BLACK
  override fun getTitle(): CharSequence? = null

  companion object {
    /**
     * Enables the polyline click listener that opens the chooser.
     */
    private const val IS_NEW_DIRECTIONS = true
    private const val ScreenId = 1
    private val widthIcon = Dimens.d44

    /**
     * Runs once when the companion loads, which happens before any screen instance fills its
     * category list.
     */
    init {
      ListVisualizer.Register("SubtypeUIItemMapBusinessCategory", ::UIItemMapCategory)
    }
  }
}
