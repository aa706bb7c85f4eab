/*
 * A list row with no content of its own that reserves room for the scrollable header: it reports a
 * fixed id hashed from a constant string, always measures to UIScreenBusinessWallet.heightHeader,
 * and setData ignores its argument.
 */
package com.session.wallet.ui.items

import android.content.Context
import com.session.core.extensions.getMeasureSpec
import com.session.core.utils.scrollheader.IUIItemScrollableHeaderSpace
import com.session.wallet.ui.UIScreenBusinessWallet
import com.garraria.FormHashCalculator
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest

class UIItemBusinessWalletHeader(context: Context) : BaseViewItem<UIItemBusinessWalletHeader>(context), IListRequest.Identifiable,
        IUIItemScrollableHeaderSpace {

    override fun getId(): Int {
        return FormHashCalculator.Get("DataItemPayoutHeader")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is discarded, so the row height follows heightHeader whatever
        // size the list offers.
        super.onMeasure(widthMeasureSpec, UIScreenBusinessWallet.heightHeader.getMeasureSpec())
    }

    override fun getModifyId(): Int {
        return 0
    }

    override fun setData(data: UIItemBusinessWalletHeader) {

    }

}
