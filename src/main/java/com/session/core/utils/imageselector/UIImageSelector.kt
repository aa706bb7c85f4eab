/*
 * Shows a grid of picked images or videos whose last cell, an item with neither file nor url, acts
 * as the add button. The backing list is also the adapter, so each add or delete made through the
 * grid edits it and then calls refresh and onChange. Adding goes through pickFile, may upload the
 * file first, and keeps the result only after the listener's onItemAdded callback reports success.
 * Deleting likewise waits for onItemDeleted. onMeasure sets the height from the item count so
 * every row fits.
 */
package com.session.core.utils.imageselector

import android.content.Context
import com.session.core.activity.gallery.DataGallery
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.utils.CoreStarter
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.PickFileUtils
import com.session.core.utils.pickFile
import com.garraria.Dimens
import com.garraria.io.IO
import com.garraria.recycle.UIArrayRecycle
import kotlin.math.ceil

class UIImageSelector(context: Context, private val settings: ImageSelectorSettings) :
    UIArrayRecycle(context) {

    /**
     * Becomes the adapter at the end of init, so changes show only after refresh.
     */
    internal val list = ArrayList<DataItemImageSelector>()
    private val listPhotos = this

    init {

        isScrollContainer = false
        clipToPadding = false
        clipChildren = false
        setPadding(settings.sideMargins, 0, settings.sideMargins, 0)

        grid = settings.maxGrid

        // The list is still empty here, so this adds the single add slot whenever maxItems is
        // above zero.
        if (list.size < settings.maxItems)
            list.add(DataItemImageSelector(null, settings.cellAspect))

        // An item with neither file nor url is the add slot; any other item takes the delete path.
        setActionListener(ActionAddOrDelete) { v, pos, any ->
            (any as? DataItemImageSelector)?.let { data ->
                if (data.data == null && data.url == null) {
                    performAddImage(data)

                } else {
                    // Nothing changes unless the listener's callback passes true; the default
                    // listener always does.
                    listener.onItemDeleted(data.itemId) {
                        if (it) {
                            // The last slot is cleared instead of removed
                            if (pos == settings.maxItems - 1) {
                                data.data = null
                                data.url = null
                            } else {
                                // Removing an item from a full list leaves no add slot, so one is
                                // appended when the new last item holds a file. With maxItems 3,
                                // deleting a from [a,b,c] leaves [b,c], then becomes [b,c,empty].
                                list.remove(data)
                                val last = list.getOrNull(list.lastIndex)
                                if (last?.isEmpty() == false) {
                                    list.add(DataItemImageSelector(null, settings.cellAspect))
                                }
                            }
                            refresh()
                            onChange?.invoke(this)
                        }
                    }
                }
            }
        }
        // Tapping a filled cell opens a viewer, and tapping the empty slot starts a pick.
        setOnItemClick { v, pos, any ->
            (any as? DataItemImageSelector)?.let {
                if (it.data != null) {
                    if (PickFileHelper.isVideo(it.data!!)) {
                        CoreStarter.Video(context, it.data!!.path)
                    } else {
                        CoreStarter.Gallery(context, DataGallery(it.data!!.path))
                    }
                } else if (it.url != null) {
                    CoreStarter.Gallery(context, DataGallery(it.url!!))
                } else if (list.size <= settings.maxItems) {
                    performAddImage(it)
                }
            }
        }
        adapter = list
    }

    private fun performAddImage(data: DataItemImageSelector) {

        // The picker scales images to maxDimension, adds a crop editor when cropType is set, and
        // allows video when withVideo is on.
        listPhotos.pickFile(
            PickFileParamsBuilder.scaledImage(settings.maxDimension)
                .apply {
                    settings.cropType?.let { editor(it) }
                    if (settings.withVideo) {
                        video()
                    }
                }.resultFile { file ->
                    if (settings.uploadToServer) {
                        showProgress()
                        // hideProgress runs right after onItemAdded returns, which can be before
                        // an asynchronous listener calls back.
                        PickFileHelper.uploadPickedFile(file!!) { dat ->
                            listener.onItemAdded(dat.url, dat.key) { id, uploaded ->
                                if (dat.url != null && uploaded) {
                                    // Below capacity the new item goes just before the trailing
                                    // add slot. At capacity the add slot itself is filled in
                                    // place, so no slot remains. With maxItems 3, [a,empty]
                                    // becomes [a,new,empty], and the next pick turns it into
                                    // [a,new,x].
                                    if (list.size < settings.maxItems) {
                                        val newItem =
                                            DataItemImageSelector(file, settings.cellAspect)
                                        newItem.url = dat.url
                                        newItem.itemId = id
                                        list.add(list.size - 1, newItem)
                                    } else {
                                        data.data = file
                                        data.url = dat.url
                                        data.itemId = id
                                    }
                                    listPhotos.refresh()
                                    onChange?.invoke(this)
                                }
                            }
                            hideProgress()
                        }
                    } else {
                        // Without uploading, the listener gets nulls and the item keeps only the
                        // file, with no url or id.
                        listener.onItemAdded(null, null) { id, success ->
                            if (success) {
                                if (list.size < settings.maxItems) {
                                    val newItem = DataItemImageSelector(file, settings.cellAspect)
                                    list.add(list.size - 1, newItem)
                                } else {
                                    data.data = file
                                    data.url = null
                                    data.itemId = null
                                }
                                listPhotos.refresh()
                                onChange?.invoke(this)
                            }
                        }
                    }

                }
        )
    }

    /**
     * Called after each add or delete made through the grid, but not by addImages.
     */
    var onChange: ((UIImageSelector) -> Unit)? = null
    /**
     * The default listener approves every add and delete at once.
     */
    var listener: IImageSelectorOnChangeListener = object : IImageSelectorOnChangeListener {}

    interface IImageSelectorOnChangeListener {

        fun onItemAdded(url: String?, s3Key: String?, callback: (id: Int?, success: Boolean) -> Unit) {
            callback.invoke(null, true)
        }

        fun onItemDeleted(itemId: Int?, callback: (success: Boolean) -> Unit) {
            callback.invoke(true)
        }
    }

    /**
     * Applies the same placement rule as a pick, and images beyond capacity are dropped. Neither
     * the listener nor onChange is called.
     */
    fun addImages(images: List<DataItemImageSelector>) {
        images.forEach { newItem ->
            if (list.size < settings.maxItems) {
                list.add(list.size - 1, newItem)
            } else if (list.lastOrNull()?.let { it.data == null && it.url == null } == true) {
                // At capacity the empty slot itself is taken, leaving no add button.
                list[list.lastIndex] = newItem
            }
        }
        listPhotos.refresh()
    }

    fun getBase64Image(pos: Int): String? = list.getOrNull(pos)?.let { item ->
        runCatching { IO.BitmapToJPGString(item.data?.bitmap) }.getOrNull()
    }

    /**
     * Keeps only items with a picked file, so url-only items and the add slot are left out. The
     * items themselves are the same objects as in the grid.
     */
    fun getList() = mutableListOf<DataItemImageSelector>().also { newList ->
        list.forEach { item ->
            if (item.data != null) {
                newList.add(item)
            }
        }
    }

    companion object {
        /**
         * The action name that setActionListener listens for in init.
         */
        const val ActionAddOrDelete = "ActionImageSelectorAddOrDelete"
    }

    /**
     * Each row is d12 plus (cellWidth minus d12) divided by cellAspect tall, and the rows are
     * counted by rounding up. With width 900, maxGrid 3 and cellAspect 1.0, a row is 300, and 4
     * items need 2 rows, so the height is 600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val width = widthMeasureSpec.getMeasureSize()
        val cellWidth: Int = width / settings.maxGrid
        val oneLineHeight = (cellWidth - Dimens.d12) / settings.cellAspect

        val maxHeight = Dimens.d12 + oneLineHeight

        super.onMeasure(
            widthMeasureSpec,
            getMeasureSpec((ceil(adapter.size.toDouble() / settings.maxGrid) * maxHeight).toInt())
        )
    }
}
