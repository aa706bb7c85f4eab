/*
 * Builds a user profile screen: a collapsible header draws the user's data, and a row of tabs
 * switches between pages loaded by URL. The constructor binds the profile request to this view, so
 * each delivery of request data calls resetPages. resetPages reads the cached response, hands it
 * to the drawer and rebuilds the tab list. The header manager, drawer and actions helper all work
 * from profileData and userId, which only resetPages fills; the icon and click handlers do nothing
 * until these are set. Attaching to the window refreshes the pages, a successful add request
 * starts a new fetch, and Back first returns to the default tab.
 */
package com.session.profile.v2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.AppConstKt.roundScreenConst
import com.session.core.runUrl
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.api
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.IScreenSameTabClick
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FioHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tags
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManagerSettings
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.session.core.utils.scrollheader.HeaderManagerReattachAlgorithm
import com.session.core.utils.scrollheader.drawer.DrawerGradientBackground
import com.session.core.utils.scrollheader.drawer.DrawerTitle
import com.session.core.utils.scrollheader.setupDynamicHeader
import com.session.rating_sessia.UIPanelRating
import com.garraria.Display
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.string
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
open class BaseUIScreenProfile(
	context: Context,
	internal val request: SimpleRequestDynamic,
	internal val args: Array<Any>,
) : BaseScreen(context), IScreenOnKeyBack, IScreenSameTabClick{
	/**
	 * These heights are computed once, when the class is first used. The collapsed header is the
	 * tab strip plus the top panel offset. The expanded header is the top offset plus d140, plus a
	 * d50 button row in client app types only.
	 */
	companion object {
		val heightTop = getOffset(TopLayout.Panel)
		val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
		/**
		 * The when has only an else branch, so the result depends on isClient alone.
		 */
		val heightButtons = when(AppType.current) {
			else -> if (!AppType.current.isClient) 0 else Dimens.d50
		}
		val heightHeaderMaxPlus = Dimens.d140 + heightButtons

		val heightHeaderMin = heightHeaderMinPlus + heightTop
		val heightHeaderMax = heightTop + heightHeaderMaxPlus
	}

	/**
	 * Set from the first data that carries an "id" and never replaced after that, because
	 * resetPages keeps any existing value.
	 */
	internal var userId: Int? = null
	private var profileData: DataResultDynamic? = null

	private var uiRating: UIPanelRating? = null
	internal var memberId: String? = null

	/**
	 * Property initializers run in order, so the manager must exist before drawer is built from it
	 * and before the init blocks add drawers to it.
	 */
	internal val manager = setupDynamicHeader(heightHeaderMin, heightHeaderMax,
		DynamicHeaderManagerSettings(
			tabsStyle = DynamicHeaderManagerTabsStyle(
				namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
				selectionColor = -10404866,
				prefixColor = -6710887,
				nameSelectedColor = -10404866,
				tabPadding = Dimens.d12,
			),
			changeStatusBarToBlackThreshold = 0.65f,
			emptyTitle = true,
			reattachAlgorithm = HeaderManagerReattachAlgorithm.SetDefaultForTabMovement
		))
	internal val drawer = ProfileDrawer(this, manager)
	internal val actions = ManagerUserActions(this)

	/**
	 * The callback rebuilds the pages each time the request delivers data, and cached data stays
	 * visible until the progress state ends.
	 */
	init {
		setRequest(request, args) {
			resetPages()
		}.setTransparentProgress()
			.setShowCacheUntilProgress(true)
	}

	override fun getScreenTopLayout() = TopLayout.Top

	init {
		setBackgroundColor(0xfff5faff.toInt())

		// The gradient's extent is the top padding plus panel height plus roundScreenConst,
		// multiplied by the scroll factor pos.kScroll.
		manager.addDrawer(DrawerGradientBackground(manager
		) { pos ->
			(Display.topPadding + UIShell.panelHeight + roundScreenConst) * pos.kScroll
		})

		manager.addDrawer(drawer)
		manager.addDrawer(DrawerTitle(manager))

		if(AppType.current.isClient){
			// The two button rectangles run the first and second entries of the drawer's action
			// list; getOrNull skips a missing entry silently.
			manager.addClickOnFullListener(drawer.rectButton1) {
				drawer.listOfActions?.getOrNull(0)?.action?.invoke()
			}
			manager.addClickOnFullListener(drawer.rectButton2) {
				drawer.listOfActions?.getOrNull(1)?.action?.invoke()
			}
		}

		// The dialog opens only when data is loaded and has a "profileStatus" string; the avatar
		// is added only if the drawer has already cached its bitmap.
		manager.addClickOnFullListener(drawer.rectStatus) {
			val dynamic = profileData ?: return@addClickOnFullListener

			val s = dynamic.string("profileStatus")?.trim()?.toString() ?: return@addClickOnFullListener
			val message = DialogMessage.show(context, FioHelper.getFio(dynamic.getString(null, "name"), dynamic.getString(null, "surname")), s)

			drawer.bitmapUserGetter.cacheBitmap?.let {
				message.setCircleImage(it)
			}
		}

		manager.setDefaultPage(0)
		// The overlay is pushed below the tab strip. One millisecond later, if the shell reports
		// an overlay showing, the header collapses to its minimum state.
		manager.setOnHelpOverlayCreate { dashboardHelperFrameLayout, helpOverlay ->
			if (helpOverlay != null) {
				helpOverlay.topOffset = heightHeaderMinPlus
				postDelayed({
					val shell = searchNavShell()
					val isShowing = shell?.hasHelpOverlay() ?: false
					if (isShowing) {
						manager.scrollToMinState(true)
					}
				}, 1)
			}

			helpOverlay
		}
	}

	/**
	 * For example, 999 gives "999" and 1500 passes 1.5 to getPrice with one decimal plus "K".
	 * Negative counts use the absolute value for the thresholds but keep their sign.
	 */
	private fun formatCounter(count: Int): String {
		val absCount = Math.abs(count)

		return if (absCount < 1000) {
			count.toString()
		} else if (absCount < 1000000) {
			// 1K - 999K
			val value = count / 1000.0
			"${FormatHelper.getPrice(value, 1)}K"
		} else {
			// 1M и больше
			val value = count / 1000000.0
			"${FormatHelper.getPrice(value, 1)}M"
		}
	}

	/**
	 * Starting at -1 means the first call rebuilds unless the computed hash happens to equal -1.
	 */
	private var lastHash: Int? = -1
	internal fun resetPages() {
		var cacheData: DataResultDynamic? = null

		// Prefers the request's in-memory cache for these args; otherwise it reuses the last
		// profileData.
		if (request.hasMemoryCacheData(*args)) {
			val temp = request.getCacheData(*args) as DataResultDynamic?
			cacheData = temp
		} else {
			cacheData = profileData
		}

		// try cache
		this.userId = this.userId ?: (cacheData?.int("id") ?: return)
		// Execution reaches here only when a userId is known; otherwise the previous statement
		// returned and nothing changed.
		profileData = cacheData
		// The hash covers the TAG_MLM_MENU flag and the data, so repeated attach or refresh calls
		// with identical input leave the current tabs untouched.
		val h = FormHashCalculator.Get(Tags.TAG_MLM_MENU.get(), cacheData)
		if (lastHash != null && lastHash == h) return
		lastHash = h

		drawer.setData(cacheData)

		val pages = ArrayList<DataDynamicHeaderPage>()

		val memberId = memberId

		// With a memberId the query becomes "?&memberId=…"; without one, the URL ends in a bare
		// "?".
		pages.add(
			DataDynamicHeaderPage(
				url = "/posts/user/$userId?" + (if (memberId != null) "&memberId=" + memberId else ""),
				name = getStr("user_profile_posts_and_checks")
			)
		)

		// Before data arrives the generic "/report" page is used; afterwards the URL carries the
		// account id, which defaults to 0 when absent.
		if (Tags.TAG_MLM_MENU.get()) {
			pages.add(
				if (cacheData == null) DataDynamicHeaderPage(
					url = "/report",
					name = getStr("reports")
				)
				else {
					val id = cacheData.getInteger(0, "account", "id")
					DataDynamicHeaderPage(
						url = "/report/${IReportHelper.ReportType.PROFILE.id}/${id}",
						name = getStr("reports")
					)
				}
			)
		}
		// Each counter tab is added only if its URL pattern can run. Its count prefix is null when
		// the data lacks that counter.
		if (Urls.canRunPattern("/friends/%d"))
			pages.add(
				DataDynamicHeaderPage(
					url = "/friends/$userId",
					name = getStr("friends"),
					prefixText = cacheData?.getInteger(null, "counts", "friends")?.let { formatCounter(it) },
				)
			)
		if (Urls.canRunPattern("/subscribes/%d"))
			pages.add(
				DataDynamicHeaderPage(
					url = "/subscribes/$userId",
					name = getStr("user_profile_subscribes"),
					prefixText = cacheData?.getInteger(null, "counts", "subscribes")?.let { formatCounter(it) },
				)
			)
		if (Urls.canRunPattern("/subscribers/%d"))
			pages.add(
				DataDynamicHeaderPage(
					url = "/subscribers/$userId",
					name = getStr("user_profile_subscribers"),
					prefixText = cacheData?.getInteger(null, "counts", "subscribers")?.let { formatCounter(it) },
				)
			)
		pages.add(
			DataDynamicHeaderPage(
				url = "/rating/sessia/$userId",
				name = getStr("rating")
			)
		)

		// The QR tab also depends on the company_id of the cached profile request.
		if (Tags.TAG_MLM_MENU.get() && RequestProfile.cacheData?.company_id == 5) {

			pages.add(
				DataDynamicHeaderPage(
					url = "/user/$userId/qr",
					name = "QR"
				)
			)
		}

		pages.add(
			DataDynamicHeaderPage(
				url = "/user/$userId/info",
				name = getStr("user_profile_info")
			)
		)

		// Adding order sets the tab order, so posts is index 0, which the init block made the
		// default page.
		manager.setPages(pages)
	}

	override fun handle(el: Int, o: Any?) {
		super.handle(el, o)

		// A successful add request refetches the profile and shows progress.
		if (api.socialApi.sendAddRequest.hasOKEvent(el)) {
			requestProfile(true)
		}
	}

	/**
	 * Back is consumed once to return to the default tab; it is not blocked when that tab is
	 * already showing.
	 */
	override fun isBlockBack(): Boolean {
		if (manager.currentPage != manager.defaultPage) {
			manager.setPage(manager.defaultPage, true)
			return true
		}

		return false
	}

	/**
	 * Redraws from cache on every attach, and the hash check makes this cheap when nothing
	 * changed.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		drawer.onAttach()

		resetPages()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		drawer.onDetach()
	}

	override fun getIcons(): ArrayList<DataShellIcon>? {

		val icons = ArrayList<DataShellIcon>()

		// The menu does nothing until profile data is loaded, and any error from the action list
		// is printed instead of propagated.
		icons.add(DataShellIcon("profile_menu_png", action = {
			try {
				profileData?.let {
					actions.showActionList(it)
				}
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}))

		val ratingIcon = DataShellIcon("", action = {
			(inAppUrl + "?page=/rating/sessia/" + userId).runUrl()
		})
		// The rating panel is created on the first call and reused by later getIcons calls.
		ratingIcon.view = (uiRating ?: UIPanelRating(context, request, args).also { uiRating = it })
		ratingIcon.placement = IconPlacement.Left

		icons.add(ratingIcon)

		return icons
	}

	override fun onSameTabClicked() {
		manager.setPage(manager.defaultPage, false)
	}

	override fun hasSupportButton(): Boolean {
		return false
	}

	override fun getTitle(): CharSequence? {
		return ""
	}

	/**
	 * The coroutine rebuilds the pages only on an OK response, but it hides the progress whether
	 * or not the response was OK.
	 */
	internal fun requestProfile(withProgress: Boolean = false) {
		launch {
			if (withProgress) showProgress()
			val response = request.sendAsync(*args).await()
			if (response.isOk) {
				resetPages()
			}
			if (withProgress) hideProgress()
		}
	}
}
