/*
 * Data for the store summary comment row. Identity comes from the class alone, while the modify id
 * tracks the mutable comment, so editing the text marks the same row as changed.
 */
package com.session.market.data

import com.session.market.ui.tunnel.summary.UIItemStoreSummaryComment
import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.Visual(view = UIItemStoreSummaryComment::class)
class DataItemStoreSummaryComment : IListRequest.Item {
    override fun getId() = DataItemStoreSummaryComment::class.java.Get()
    var comment: String = ""
    override fun getModifyId() = comment.Get()
}
