/*
 * Shows the users who liked a post in a three-column grid, loaded from getCommunityPostLikes with
 * postId. The custom list function turns each dynamic result into a friend item carrying its date,
 * the post's like-counter key and a "new" flag. Results that are not dynamic items, or for which
 * getItem returns null, are dropped. An empty list for a request that has cached data gets a
 * DataItemNoDataFix entry. Filtering uses the default list filter.
 */
package com.session.posts.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.data.DataItemNoDataFix
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.garraria.AppResources
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.string

@Keep
class UIScreenLikes(context: Context, private val postId: Int) : BaseScreen(context),
	IScreenFilter, IScreenGetUrl, IScreenHasRequestRecycle {

	override fun getInAppUrl() = "/post/$postId/likes"
	override fun getIcons(): ArrayList<DataShellIcon>? = null
	override fun getPlaceholder(): CharSequence?
		= null
	override fun getTitle(): CharSequence
		= AppResources.getStr("likes")
	override val listView = getUIRecycle().apply {
		setGrid(3)
		setCustomGetListFunction { request, args ->
			ArrayList<Any>().also { list ->
				request
					.getList(*args)
					.mapNotNull { it as? DataResultDynamic.DataItemDynamic }
					.forEach { dynamic ->
					dynamic.getItem("id", coreUiItemFriend.SubtypeSubscribe, "user")?.apply {
						// Each item is configured in place and then appended.
						list += apply {
							setItemOffset(AppConst.GridPadding2)
							setString(dynamic.string("created_at"), "date_image")
							// The same counter key goes to every item of this post.
							setString(ICountersHelper.getPostLikesKey(postId), "counter_key")
							setBoolean(dynamic.bool("new"), "new")
						}
					}
				}
				// The placeholder is added only when cached data exists for these args, not while
				// nothing has loaded.
				if (list.isEmpty() && (request as? Request<*>)?.hasCache(*args) == true) {
					list += DataItemNoDataFix()
				}
			}
		}

		setData(
			api.communitiesApi.getCommunityPostLikes,
			postId
		)
	}

	override fun setFilter(filterText: String?) = setDefaultFilter(listView, filterText)

	/**
	 * Handled events are ignored by this screen.
	 */
	override fun handle(index: Int, data: Any?) {
	}

}
