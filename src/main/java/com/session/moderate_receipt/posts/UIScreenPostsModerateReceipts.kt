/*
 * Shows one store's receipt posts for moderation, filtered by the status chosen in a floating
 * ReceiptStatusSelector. The feed starts with status 0. Picking a tab by tap or by horizontal
 * swipe replaces the request args with Args(storeId, status). The tabs themselves come from a
 * separate cashbackStatuses request, which is handed to the selector when it completes.
 */
package com.session.moderate_receipt.posts

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.components.setRequest
import com.session.core.data.DataPost
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.scrollheader.ManagerFloating
import com.session.posts.api.PostsApi
import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.Request

@SuppressLint("ViewConstructor")
class UIScreenPostsModerateReceipts(context: Context, val storeId: Int) :
    BaseUIScreenPosts(context, PostsApi.postsModerateReceipts, Args(storeId, 0), DataPost.FeedType.Other) {
    private val statusesFloating = ReceiptStatusSelector(context, storeId).apply {
        onItemSelected = { status ->
            setNewArgs(Args(storeId, status))
        }
    }

    init {
        // Both offsets equal the selector's Dimens.d40 list height, so the first post and the
        // refresh indicator start below the strip.
        topItemsOffset = Dimens.d40
        listView.setProgressViewOffset(Dimens.d40)
        ManagerFloating(this, statusesFloating, LPR.createMW())
        setRequest(api.moderateReceiptApi.cashbackStatuses, Request.EmptyArgs) {
            statusesFloating.setStatuses(it)
        }.setShowCacheUntilProgress(true).setTransparentProgress()

        setupSwipeable({ animation ->
            SwipeController.animateOneView(listView, animation) {
                // A positive animation value moves to the next status, and any other value moves
                // to the previous one.
                if (animation > 0)
                    statusesFloating.toNextItem()
                else
                    statusesFloating.toPrevItem()
            }
            true
        }) { _, _ ->
            DataSwipeResolutions(if (statusesFloating.selectedIndex == 0) EnumSwipeResolution.No else EnumSwipeResolution.Yes, null,
                if (statusesFloating.selectedIndex == statusesFloating.length -1) EnumSwipeResolution.No else EnumSwipeResolution.Yes
            )
        }
    }


    override fun addFooterItem(posts: ArrayList<DataPost>, items: ArrayList<Any>) {
        // The approve-all footer is added only for statuses 0, 2 and 4, the same ones the selector
        // keeps counters for.
        when(statusesFloating.selectedStatusId) {
            0, 2, 4 -> items.add(DataItemApproveAll(posts))
        }
    }

    override fun getInAppUrl(): String {
        return "/posts/moderate/$storeId"
    }

    override fun getTitle(): CharSequence {
        return getStr("moderate_receipt_title")
    }

    override fun handle(event: Int, initiator: Any?) {
        super.handle(event, initiator)
        // A successful putKicksOrders event makes the list request an update.
        if (api.moderateReceiptApi.putKicksOrders.hasOKEvent(event))
            listView.requestUpdate()
    }
}
