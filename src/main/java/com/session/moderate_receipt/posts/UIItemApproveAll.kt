/*
 * A row holding an approve-all button for the posts in DataItemApproveAll. The row is bound for
 * events only while attached to a window. Both setData and each moderation event recount the posts
 * that still need moderation, and the button shows only when more than one does. A click passes
 * the whole post list, not just the pending ones, to the helper.
 */
package com.session.moderate_receipt.posts

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.UIButtonGradient
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.isNeedModerate
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseViewItem

@SuppressLint("SetTextI18n")
class UIItemApproveAll(context: Context): BaseViewItem<DataItemApproveAll>(context), EventsUtils.EventHandler {

    /**
     * The !! throws during construction if no IModerateReceiptHelper is registered.
     */
    private val helper = Helpers.get(IModerateReceiptHelper::class.java)!!
    private val button = UIButtonGradient(context).apply {
        setText("moderate_receipt_approve_all".getStr())
        click {
            helper.setApprovedAll(data.posts)
        }
    }

    init {
        addView(button, LPR.createMW().margins(Dimens.d30, Dimens.d5, Dimens.d30, Dimens.d5).get())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind(this)
    }

    override fun setData(data: DataItemApproveAll) {
        checkStatus()
    }

    private fun checkStatus() {
        val uids = data.posts.filter {
            helper.getStatus(it).isNeedModerate()
        }
        // With zero or one pending post the button is hidden. For example, three posts with one
        // pending hides it, while two pending shows it.
        if (uids.size <= 1) {
            button.gone()
        }
        else {
            button.visible()
            // The colour follows isEnabled: green when enabled, grey otherwise.
            button.setColor(if (button.isEnabled) 0xff62b157.toInt() else 0xff999999.toInt())
        }
    }

    override fun handle(that: Int, p: Any?) {
        // Events with any other id are ignored.
        if (IModerateReceiptHelper.eventModeration == that) {
            checkStatus()
        }
    }
}
