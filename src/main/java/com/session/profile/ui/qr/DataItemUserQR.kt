/*
 * Describes the single header row of the QR list, and registers UIItemUserQR as its view when the
 * class is first initialized.
 */
package com.session.profile.ui.qr

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemUserQR(val memberId: String, val isMy: Boolean) : IListRequest.IItemIdentity, IListRequest.IHeaderMarker {

    override val id: Int get() = FormHashCalculator.Get("DataItemUserQR")
    /**
     * Computed from memberId and isMy, while id comes from one fixed string for every instance.
     */
    override val modifyId: Int get() = FormHashCalculator.Get(memberId, isMy)
    override val isHeader: Boolean get() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemUserQR::class.java) { UIItemUserQR(it) }
        }
    }


}
