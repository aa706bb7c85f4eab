/*
 * Holds one media attachment of a post: its URL, optional description and goods id, and a size
 * that defaults to 400 by 300.
 */
package com.session.posts.ui.edit

import com.garraria.updater.DataResultDynamic

class MediaItem(
    val url: String,
    var description: String? = null,
    private var receiptData: DataResultDynamic? = null,
    var goodsId: Int? = null,
    var previewUrl: String? = null
) {
    var width: Int = 400

    var height: Int = 300

    // True если видео, иначе фото
    val isVideo: Boolean get() = previewUrl != null

}
