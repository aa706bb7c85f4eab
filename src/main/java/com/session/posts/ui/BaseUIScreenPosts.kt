/*
 * Builds a posts feed screen: the constructor binds a recycle list to a BaseRequestPosts and gives
 * it a custom builder that turns cached DataPosts into full post items, or into small grid tiles
 * when the floating manager is in tiles mode, plus an optional top spacer, header and footer
 * hooks, and a no-data item when the list is empty. A ComponentScreenPostStat gets two callbacks:
 * one collects the ids of posts around the visible range, and the other merges the returned stats
 * into matching adapter posts. Subclasses shape the list through topItemsOffset, emptyBgResource,
 * the add hooks and setNewArgs.
 */
package com.session.posts.ui

import android.content.Context

import com.session.core.AppType
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.DataItemPostSmallVideo
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.IPostsHelper
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.IScreenDynamicHeader
import com.session.posts.ComponentScreenPostStat
import com.session.posts.api.BaseRequestPosts
import com.session.posts.getFeedGallery
import com.session.posts.getImageUrl
import com.session.posts.isCheque
import com.session.posts.isPlayableVideoSlide
import com.session.posts.ui.floating.ManagerPostsFloating
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest

abstract class BaseUIScreenPosts: BaseScreen, IScreenHasRequestRecycle, IScreenDynamicHeader {
	private val billing by lazy { Helpers.get(IBillingHelper::class.java) }
	/**
	 * When above 0, a DataItemSpace of this size is placed first in the list, and the value is
	 * also added to the top offset of the no-data item.
	 */
	protected var topItemsOffset = 0
	/**
	 * When non-null, an empty list gets an EmptyBackground built from it, and addNoDataItem uses
	 * the badge form instead of DataItemNoDataFix.
	 */
	protected var emptyBgResource: String? = null
	/**
	 * Picks the resource keys by whose posts are shown and by app type; for example, a non-client
	 * app showing another user's posts gets the "posts_by_user_empty" title and the
	 * "posts_by_user_empty_message_business" text.
	 */
	protected fun createDataItemNoPostsByUser(myPosts: Boolean) : IListRequest.ListItem {
		val badgeTitleResource = if(myPosts) "posts_by_user_my_empty" else "posts_by_user_empty"
		val messageResource = if (AppType.current.isClient())
			if (myPosts) "posts_by_user_my_empty_message" else  "posts_by_user_empty_message"
		else
			if (myPosts) "posts_by_user_my_empty_message_business" else  "posts_by_user_empty_message_business"

		return coreUi.createDataItemNoDataTextBadge(
			badgeTitleResource.getStr(),
			messageResource.getStr())
	}
	val request : BaseRequestPosts
	var args : Array<Any>
	private val floatingManager : ManagerPostsFloating
	final override var listView : UISessionRequestRecycle
	private val feedType : DataPost.FeedType

	/**
	 * listView and floatingManager are assigned before the builder is installed and before
	 * setData, because the builder closure reads both.
	 */
	constructor(context: Context, request: BaseRequestPosts, args: Array<Any>,  feedType : DataPost.FeedType): super(context) {
		this.request = request
		this.args = args
		this.feedType = feedType
		listView = getUIRecycle()
		floatingManager = ManagerPostsFloating(this)
		Helpers.get(IPostsHelper::class.java)?.registerPostItemView()
		listView.setGrid(3)
		listView.setCustomGetListFunction { r, args ->
			val floatingEnabled = floatingManager.isTiles()
			// Re-evaluated on every build, so switching tiles mode takes effect at the next
			// rebuild.
			listView.limitOnlyChangeAll = if (floatingEnabled) 200 else 100
			val gridWillAnimate = floatingEnabled

			val items = ArrayList<Any>()
			// A null cache adds only the optional spacer: no no-data item is added and the
			// background is left unchanged.
			val posts:DataPosts? = (r as BaseRequestPosts).getCacheData(*args)
			if (topItemsOffset > 0) items.add(DataItemSpace(topItemsOffset))
			if (posts != null) {
				if (posts.posts != null && posts.posts!!.size > 0) {
					addHeaderItem(items)
					// The copy is the list that is both iterated and handed to addFooterItem, so
					// the footer hook sees the same posts, including any with a null id.
					val itemsToShow = ArrayList(posts.posts)
					for (item in itemsToShow) {
						// Posts without an id are never added, so neither stats callback can reach
						// them.
						if (item.id == null) continue
						// This writes feedType onto the post object returned by the cache.
						item.feedType = feedType
						// tiles mode: posts are shown as small grid items built from their first gallery file
						if (gridWillAnimate) {
							val galleryFiles = item.files?.getFeedGallery()
							val firstFile = galleryFiles?.firstOrNull()
							if (galleryFiles != null && firstFile != null) {

								// A cheque first file that is text-typed and has no preview
								// borrows an image url from the last gallery file, or from the
								// second file if the last gives none; with three files, the third
								// file's url is used.
								if(firstFile.isCheque() && firstFile.preview_src == null && firstFile.type?.startsWith("text") == true){
									firstFile.preview_src = galleryFiles.lastOrNull()?.getImageUrl() ?: galleryFiles.getOrNull(1)?.getImageUrl()
								}
							}

							// If the gallery is missing or empty, firstFile is null, so a
							// DataItemPostSmall is created with a null file.
							val videosFirst = (firstFile?.isPlayableVideoSlide() == true)
							val videoItem = if (videosFirst) {
								DataItemPostSmallVideo(item, firstFile)
							} else {
								DataItemPostSmall(item, firstFile)
							}
							items.add(videoItem)
						} else {
							items.add(item)
						}
					}
					addFooterItem(itemsToShow, items)
					// A non-empty result clears the background; the empty branch below sets an
					// EmptyBackground only when emptyBgResource is set and otherwise clears it
					// too.
					postMainThread {
						// remove empty background
						this?.setBackground(null)
					}
				} else {
					addNoDataItem(items, posts)
					postMainThread {
						// set empty background
						this.setBackground(if (emptyBgResource != null) EmptyBackground(this, emptyBgResource!!) else null)
					}
				}
			}
			items
		}
		listView.setData(request, *args)
		// In list mode, the scanned range is widened by 2 on each side, so visible indices 5..8
		// become 3..10; in tiles mode, only the visible range is scanned. getOrNull returns null
		// for out-of-range and negative indices, so those add no ids.
		addComponent(ComponentScreenPostStat({
			val floatingEnabled = floatingManager.isTiles()
			val firstPos = listView.firstVisibleIndex - (if (floatingEnabled) 0 else 2)
			val visPosts = listView.lastVisibleIndex + (if (floatingEnabled) 0 else 2)
			val result = ArrayList<Int>()
			for (i in firstPos .. visPosts) {
				val item = listView.adapter.getOrNull(i)
				val post: DataPost? = item as? DataPost
				val itemId = post?.id ?: (item as? DataItemPostSmall)?.postId
				if (itemId != null) {
					result.add(itemId)
				}
			}
			return@ComponentScreenPostStat result
		},{
			data,
			willVisualizeImmediately
			->
			var changed = false
			// For each returned entry, the first adapter post with a matching id is found, whether
			// it is a full post or wrapped in a small tile.
			data.itterate("items", DataResultDynamic.ItemCallback { dynamic ->
				val itemId = dynamic.getInteger(0, "id")
				val post: DataPost? = listView.adapter.firstNotNullOfOrNull {
					listitem ->
					(listitem as? DataPost ?: (listitem as? DataItemPostSmall)?.post)?.takeIf { it.id == itemId }
				}
				if (post != null) {
					// fillWith is on the left side of the || so it runs for every match even after
					// changed is already true.
					changed = ComponentScreenPostStat.fillWith(post, dynamic) || changed
				}
			})
			// The adapter is reloaded at most once per stats result, and only when something
			// changed and the caller will visualize at once.
			if(changed && willVisualizeImmediately){
				listView.reloadAdapter()
			}
		}))
	}
	/**
	 * A 4xx response code with a saved error message shows that message; every other case shows
	 * the request's no-data string. In both cases, a null emptyBgResource gives DataItemNoDataFix
	 * at topItemsOffset, and otherwise a badge is used at the default badge offset plus
	 * topItemsOffset.
	 */
	open fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts){
		val codeRaw = posts.code_raw
		val savedErrorMessage = posts.savedErrorMessage
		when {
			codeRaw in 400..499 && savedErrorMessage != null -> {
				val noItem : IListRequest.ListItem = if(emptyBgResource == null)
					 DataItemNoDataFix(savedErrorMessage, false, topItemsOffset)
				else
					coreUi.createDataItemNoDataTextBadge(null,savedErrorMessage, ICoreUiHelper.defaultTopOffsetOfDataItemNoDataTextBadge+topItemsOffset)
				items.add(noItem)
				return
			}
		}
		val noItem : IListRequest.ListItem = if(emptyBgResource == null)
			// The cast requires the list's current request to be a BaseRequestPosts.
			DataItemNoDataFix((listView.request as BaseRequestPosts).getStrNoData().getStr(), false, topItemsOffset)
		else
			coreUi.createDataItemNoDataTextBadge(null,(listView.request as BaseRequestPosts).getStrNoData().getStr(), ICoreUiHelper.defaultTopOffsetOfDataItemNoDataTextBadge+topItemsOffset)
		items.add(noItem)
	}
	/**
	 * Called only when posts are non-empty, before any post items are added.
	 */
	open fun addHeaderItem(items: ArrayList<Any>) {

	}
	/**
	 * Called after all post items are added, with the copied post list.
	 */
	open fun addFooterItem(
		itemsToShow: ArrayList<DataPost>,
		items: ArrayList<Any>
	) {

	}
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		listView.requestUpdate()
	}
	/**
	 * A subscription OK event refreshes the list only if its result carries non-empty args; a top
	 * bar click scrolls the list to the top.
	 */
	override fun handle(eventId: Int, source: Any?) {
		val model = billing?.getSubscriptionApi()
		if(model?.hasOKEvent(eventId) == true){
			val result = billing?.getSubscriptionApi()?.getResultFromParam(source)
			if(result?.args?.isNotEmpty() == true){
				listView.requestUpdate()
			}
		} else if (eventId == UIShell.eventClickTopBar) {
			listView.scrollToTop(true)
		}
	}
	override fun onInitHeader(manager: DynamicHeaderManager, headerPages: DataDynamicHeaderPage) {
		isUnderHeader = true

	}

	override fun onHeaderScroll(scrollY: Int) {

	}
	private var isUnderHeader = false


	/**
	 * The args are replaced, the list is rebound to the same request with them, and an update is
	 * requested so the builder reads the cache for the new args.
	 */
	protected fun setNewArgs(args: Array<Any>) {
		this.args = args
		listView.setData(request, *args)
		listView.requestUpdate()
	}


}
