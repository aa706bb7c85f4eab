/*
 * Declares four lazily built requests for a personal store's photos: one list fetch plus add,
 * delete and edit calls. Each url fills %0 from the first argument, which the list code reads as
 * the store id. The photo routes also fill %1, and the add and edit calls send %2 as their body.
 * The list request reshapes the server response before the UI sees it: it sorts the photos, tags
 * each one with a subtype and a grid offset, and appends an add tile.
 */
package com.session.market_gallery.api

import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.EMethod

object MarketGalleryApi {
    val GetGallery: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            tag = "RequestMarketGalleryGet",
            url = "market/personal-store/%0/photos",
            pageSize = 1,
            loaderControl = true
        ).apply {
            // Items are built keyed by "id" from the response. They are sorted by order_num, given
            // the photo subtype the grid uses to choose a view, and finally followed by the add
            // tile.
            this.functionGetList = { args ->
                val response = createList("id", *args)
                if (response.size > 1) {
                    // Sorting is skipped for an empty list or a single item, since there is
                    // nothing to reorder.
                    response.sortWith(OrderNumComparator())
                }
                for (item in response) {
                    if (item is DataItemDynamic) {
                        item.subtype = "UIScreenMarketGallerySubtypePhoto"
                        item.setItemOffset(AppConst.GridPadding1)
                    }
                }
                // Trailing placeholder item that opens the add-photo screen for the store
                (args.getOrNull(0) as? Int)?.let {
                    // If the first argument is missing or is not an Int, no add tile is appended
                    // and only the photos are returned.
                    val add = DataItemDynamic().apply {
                        // An id of -1 marks the placeholder. storeId is stored on it because
                        // UIItemPhotoAdd reads that key to build the add route.
                        id = -1
                        setInteger(it, "storeId")
                        subtype = "UIScreenMarketGallerySubtypePhotoAdd"
                        setItemOffset(AppConst.GridPadding1)
                    }
                    response.add(add)
                }
                response
            }
        }
    }

    /**
     * This request uses the same tag string as EditPhoto below. It posts to the collection url, so
     * it needs only the store id and a body.
     */
    val AddPhoto: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            tag = "RequestMarketGalleryEditPhoto",
            url = "market/personal-store/%0/photos",
            method = EMethod.Post,
            data = "%2"
        )
    }

    /**
     * Needs both the store id (%0) and the photo id (%1), and sends no body.
     */
    val DeletePhoto: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            tag = "RequestMarketGalleryDeletePhoto",
            url = "market/personal-store/%0/photos/%1",
            method = EMethod.Delete
        )
    }

    val EditPhoto: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            tag = "RequestMarketGalleryEditPhoto",
            url = "market/personal-store/%0/photos/%1",
            method = EMethod.Put,
            data = "%2"
        )
    }
}
