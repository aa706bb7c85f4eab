/*
 * Keeps three decision buttons in step with four pieces of state set from outside: post, order,
 * status and the debouncing flag. Each setter stores its value and calls update. update hides the
 * panel until a post and a status needing moderation are set, then enables or hides each button.
 * Approve sends the order's sum and check id to the helper. Decline and put aside open the replies
 * screen, whose callback calls setCanceled or setSkipped.
 */
package com.session.moderate_receipt.post

import android.content.Context
import android.widget.LinearLayout
import com.session.core.AppConst
import com.session.core.UIButtonGradient
import com.session.core.data.DataPost
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.interfaces.isNeedModerate
import com.session.core.toContent
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double
import com.garraria.updater.string

/**
 * The decisions on a receipt: approve with the order's current sum and check id, decline or put
 * aside with a reason chosen on UIScreenCashbackReplies. Shown only while the receipt waits for a
 * decision; disabled while an edited sum is not yet recalculated.
 */
class UIPanelButtons(context: Context) : LinearLayout(context) {
    /**
     * Throws when no IModerateReceiptHelper is registered.
     */
    private val helper = Helpers.get(IModerateReceiptHelper::class.java)!!
    private var post: DataPost? = null
    private var order: DataResultDynamic? = null
    private var status: ModerateReceiptStatus? = null
    private var isDebouncing = false

    private val buttonApprove = UIButtonGradient(context).apply {
        text = getStr("moderate_receipt_approve")
        setColor(0xff62b157.toInt())
        click {
            val post = post ?: return@click
            // Without an order or its sum the tap does nothing; check_id may be null.
            val sum = order?.double("sum") ?: return@click
            helper.setApproved(post, sum, order?.string("check_id"))
        }
    }

    private val buttonDecline = UIButtonGradient(context).apply {
        text = getStr("moderate_receipt_decline")
        setColor(AppConst.ColorRed)
        click { openReplies(3) }
    }

    private val buttonPutAside = UIButtonGradient(context).apply {
        text = getStr("moderate_receipt_put_aside")
        setColor(0xff999999.toInt())
        click { openReplies(4) }
    }

    init {
        orientation = VERTICAL
        addView(buttonApprove, LPL.createMW().margins(Dimens.d16, Dimens.d8, Dimens.d16).get())
        val row = LinearLayout(context)
        row.addView(buttonDecline, LPL.createMW().weight(1f).marginRight(Dimens.d4).get())
        row.addView(buttonPutAside, LPL.createMW().weight(1f).marginLeft(Dimens.d4).get())
        addView(row, LPL.createMW().margins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8).get())
        // Run once here, so the panel starts hidden until setPost and setStatus are called.
        update()
    }

    // 3 declines, 4 puts aside; the reason comes back from the replies screen
    private fun openReplies(confirmationStatus: Int) {
        val post = post ?: return
        // Nothing opens when the post has no order or the order has no store id.
        val storeId = post.order?.store_id ?: return
        toContent(UIScreenCashbackReplies(context, storeId, confirmationStatus) { commentId, comment ->
            if (confirmationStatus == 3) helper.setCanceled(post, commentId, comment)
            else helper.setSkipped(post, commentId, comment)
        })
    }

    fun setPost(post: DataPost) {
        this.post = post
        update()
    }

    fun setOrder(order: DataResultDynamic) {
        this.order = order
        update()
    }

    fun setStatus(status: ModerateReceiptStatus) {
        this.status = status
        update()
    }

    fun setDebouncing(isDebouncing: Boolean) {
        this.isDebouncing = isDebouncing
        update()
    }

    private fun update() {
        val status = status
        if (post == null || status == null || !status.isNeedModerate) {
            gone()
            return
        }
        visible()
        // Approve also needs an order, since its sum is sent; decline and put aside need only the
        // post.
        buttonApprove.isEnabled = !isDebouncing && order != null
        buttonDecline.isEnabled = !isDebouncing
        // A receipt already put aside can only be approved or declined.
        if (status == ModerateReceiptStatus.NeedModerateSkipped) buttonPutAside.gone() else buttonPutAside.visible()
        // While shown, put aside is disabled by debouncing like the others.
        buttonPutAside.isEnabled = !isDebouncing
    }
}
