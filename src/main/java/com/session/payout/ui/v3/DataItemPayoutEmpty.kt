/*
 * An empty payout history row: the item holds no data, and its companion registers with
 * ListVisualizer a view that shows the centred gray "no_data" string with wide vertical padding.
 */
package com.session.payout.ui.v3

import android.view.Gravity
import com.session.core.extensions.getStr
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The row shown under the header when the payout history has no operations.
 */
class DataItemPayoutEmpty : IListRequest.ListItem {
    /**
     * The id comes from one fixed string, so every instance is the same row.
     */
    override fun getId(): Int = FormHashCalculator.Get("DataItemPayoutEmpty")

    override fun getModifyId(): Int = 0

    companion object {
        init {
            // This runs once, when the class is first initialized, so the view factory exists
            // before any instance reaches the list.
            ListVisualizer.Register(DataItemPayoutEmpty::class.java) { context ->
                object : BaseViewItem<DataItemPayoutEmpty>(context) {
                    init {
                        textViewDemo.gravity = Gravity.CENTER
                        PaintsSessia.SetGray(textViewDemo, 16)
                        setPadding(Dimens.d16, Dimens.d32, Dimens.d16, Dimens.d32)
                    }

                    override fun setData(data: DataItemPayoutEmpty) {
                        textViewDemo.text = getStr("no_data")
                    }
                }
            }
        }
    }
}
