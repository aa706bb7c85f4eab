/*
 * An image item with an alignment, drawn by UIItemPostAttachImageAligned. The id mixes a fixed tag
 * and align into the parent's id to set it apart from a plain image of the same file, and the
 * modify id rehashes the parent's.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemPostAttachImageAligned
import com.garraria.FormHashCalculator
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemPostAttachImageAligned::class)
class DataItemTagImageAligned(
    var align: ImageAlign
): DataItemTagImage() {
    override fun getId() = FormHashCalculator.Get("DataItemTagImageAligned", align, super.getId())

    override fun getModifyId() = FormHashCalculator.Get(super.getModifyId())
}
