/*
 * Tracks the direction of list scrolling and snaps the header once scrolling settles. onScrolled
 * writes the shared isBottomDirection flag (true when the last move went down) and redraws the
 * card panel. When the list goes idle and no finger is down, tryScroll uses that flag to fully
 * collapse or reopen the header.
 */
package com.session.wallet.ui

import androidx.recyclerview.widget.RecyclerView
import com.session.core.ui.UISessionRequestRecycle
import com.session.wallet.ui.UIScreenBusinessWallet.Companion.tryScroll
import kotlin.jvm.internal.Ref

class ScrollListener(
    private val isBottomDirection: Ref.BooleanRef,
    private val wallet: UIScreenBusinessWallet,
    private val isTouched: Ref.BooleanRef,
    private val recycle: UISessionRequestRecycle
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // While a finger is still down the snap is skipped here, because the screen's touch
        // listener runs it on release instead.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTouched.element) {
            tryScroll(
                recycle,
                isBottomDirection
            )
        }
    }
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        isBottomDirection.element = dy > 0
        wallet.refreshPanelCards()
    }
}
