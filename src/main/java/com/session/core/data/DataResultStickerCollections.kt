package com.session.core.data

import com.session.core.CoreConst
import com.garraria.updater.ResponceData
import java.io.Serializable

/**
 * The sticker menu: collections of stickers, each sticker drawn from the collection's type and
 * its id.
 */
class DataResultStickerCollections : ResponceData() {
    var items: ArrayList<DataStickerCollection>? = null

    fun geBigUrl(type: String, id: Int): String = "${CoreConst.Domain()}stickers/$type/$id/big"
    fun geSmallUrl(type: String, id: Int): String = "${CoreConst.Domain()}stickers/$type/$id/small"

    class DataStickerCollection : Serializable {
        var id: Int? = null
        var type: String? = null
        var name: String? = null
        var stickers: ArrayList<DataSticker>? = null
    }

    class DataSticker : Serializable {
        var id: Int = 0
    }
}
