/*
 * Data for a gallery of post files, drawn by UIPanelPostGallery. The group of the first file keys
 * its id, and the whole file list plus the title make up the modify id.
 */
package com.session.posts.data

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.ui.UIPanelPostGallery
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIPanelPostGallery::class)
class DataItemTagGallery: IListRequest.ListItem {
    /**
     * files must be set before getGroupId, getId or getModifyId runs, because reading an unset
     * lateinit property throws.
     */
    lateinit var files: List<DataPosts.DataPostFile>
    lateinit var post: DataPost
    var title: CharSequence? = null

    fun getGroupId(): Int? = files.firstOrNull()?.group

    /**
     * An empty list gives a null group, so every empty gallery gets the same id.
     */
    override fun getId() = FormHashCalculator.Get("DataItemTagGallery", files.firstOrNull()?.group)

    override fun getModifyId() = FormHashCalculator.Get(files, title)
}
