/*
 * Shows one store's photo gallery as a two-column grid. Tapping a photo opens it for editing, and
 * dragging a photo reorders the gallery; when a completion callback is given, photos can also be
 * ticked and handed back. Every gallery fetch passes through a custom list function that sets each
 * item's check mark from selectedPhotos, which the check-click listener also updates and the
 * confirm button reads. When a drag ends, the code sends EditPhoto requests, per item or once
 * depending on hasOldReorderAlg, and then reloads the list.
 */
package com.session.market_gallery.ui

import android.content.Context
import android.graphics.Color
import com.session.core.Events
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.json
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.extensions.splitTokenizer
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.dialog.showProgress
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.market_gallery.api.MarketGalleryApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UIScreenMarketGallery(
        context: Context,
        private val storeId: Int,
        private val completionCallback: ((Map<String, String>) -> Unit)? = null,
) : BaseScreen(context), IScreenFilter {
    companion object {
        /**
         * Shared by every instance and read each time a drag ends, so changing it affects screens
         * that are already open.
         */
        var hasOldReorderAlg = false
        const val ActionPhotoItemClicked = "UIScreenMarketGalleryActionPhotoItemClicked"
        const val ActionPhotoItemCheckClicked = "UIScreenMarketGalleryActionPhotoItemCheckClicked"

        /**
         * Runs once when the class is first loaded, so both subtypes have item views before any
         * list renders.
         */
        init {
            ListVisualizer.Register("UIScreenMarketGallerySubtypePhoto") { UIItemPhotoSelector(it) }
            ListVisualizer.Register("UIScreenMarketGallerySubtypePhotoAdd") { UIItemPhotoAdd(it) }
        }
    }

    private val listView : UISessionRequestRecycle
    private var button: UIButtonMigration? = null
    /**
     * Maps photo URL to name, so two photos with the same name stay separate, while ticking the
     * same URL twice keeps one entry.
     */
    private val selectedPhotos = HashMap<String, String>()

    init {
        listView = getUIRecycle(this).also { listView ->
            listView.setGrid(2)

            listView.setActionListener(ActionPhotoItemCheckClicked) { _, _, data ->
                if (data is DataResultDynamic.DataItemDynamic) {
                    // A null flag counts as checked, so a tap turns null or true into false and
                    // false into true.
                    val value = !(data.isChecked ?: true)
                    data.isChecked = value
                    listView.update(data)
                    val name = data.getString(null, "name")
                    val photoUrl = data.getString(null, "photo")
                    // An item without a name or photo still flips its tick on screen but leaves
                    // the selection unchanged.
                    if (name != null && photoUrl != null) {
                        if (value) {
                            selectedPhotos[photoUrl] = name
                        } else {
                            selectedPhotos.remove(photoUrl)
                        }
                    }
                }
                // The button is null outside picking mode, so this does nothing there.
                button?.setEnabled(selectedPhotos.isNotEmpty())
            }
            listView.setActionListener(ActionPhotoItemClicked) { _, _, data ->
                when (data) {
                    is DataResultDynamic.DataItemDynamic -> {
                        // Passes the tapped item's data with a null photoId to the edit screen.
                        toContent(UIScreenMarketGalleryEditPhoto(context, storeId, photoId = null, data))
                    }
                }
            }
            // Runs on every reload, so ticks are rebuilt from selectedPhotos after refreshes
            // instead of being lost.
            listView.setCustomGetListFunction { request, args ->
                val res = request.getList(*args)
                res.forEach {
                    if (it is DataResultDynamic.DataItemDynamic) {
                        // Check marks are only shown when the screen is used for picking photos
                        it.isChecked = if (completionCallback == null) null else it.getString(null, "photo")?.let { photo -> selectedPhotos[photo] } != null
                    }
                }
                res
            }

            // The first lambda lets every item except the add tile be dragged; the second handles
            // the drop.
            listView.setDragListener({
                (it as? DataResultDynamic.DataItemDynamic)?.subtype != "UIScreenMarketGallerySubtypePhotoAdd"
            }, { drag ->
                if (hasOldReorderAlg) {
                    // The requests below are awaited one at a time on the main dispatcher, and the
                    // list is reloaded only after the last one.
                    GlobalScope.launch(Dispatchers.Main) {
                        val data = drag.data as DataResultDynamic.DataItemDynamic
                        showProgress()
                        val reorderReq = MarketGalleryApi.EditPhoto
                        val type = data.subtype
                        // Find the block of neighbouring items sharing the dragged item's subtype and renumber it
                        var min = drag.newList.indexOf(drag.data)
                        var max = min
                        // Example: newList is [add, A, B, C] and B (index 2) is dragged. A and C
                        // share B's subtype and the add tile does not, so min goes to 1 and max to
                        // 3, and A, B, C expect 0, 1, 2.
                        for (i in min - 1 downTo 0) {
                            val item = drag.newList.getOrNull(i) as? DataResultDynamic.DataItemDynamic
                            if (item?.subtype != type) {
                                break
                            }
                            min--
                        }
                        for (i in max + 1 until drag.newList.size) {
                            val item = drag.newList.getOrNull(i) as? DataResultDynamic.DataItemDynamic
                            if (item?.subtype != type) {
                                break
                            }
                            max++
                        }
                        for (i in min .. max) {
                            val item = drag.newList[i] as DataResultDynamic.DataItemDynamic
                            val expectedOrderNum = i - min
                            val orderNum = item.getInteger(null, "order_num")
                            // Only items whose stored order_num is missing or different get a
                            // request, so an unchanged block sends nothing.
                            if (orderNum == null || expectedOrderNum != orderNum) {
                                // The photo is sent as its last path segment, so "a/b/c.jpg"
                                // becomes "c.jpg"; a missing name or photo is sent as "".
                                val edit = json().set("name", item.getString("", "name"))
                                        .set("photo", item.getString("", "photo").splitTokenizer('/').lastOrNull() ?: "")
                                        .set("orderNum", expectedOrderNum)
                                sendAsync(reorderReq, *Args(storeId, item.getInteger(null, "id"), edit)).await()
                            }
                        }
                        listView.requestUpdate()

                        hideProgress()
                    }
                } else {
                    (drag.data as? DataResultDynamic.DataItemDynamic)?.let { data ->
                        val edit = json().set("orderNum", drag.endIndex)
                        showProgress(MarketGalleryApi.EditPhoto, Args(storeId, data.id, edit)) {
                            listView.requestUpdate()
                        }
                    }
                }
            })

            // Starts loading GetGallery for this store; results go through the custom list
            // function above.
            listView.setData(MarketGalleryApi.GetGallery, storeId)
        }
        setBackgroundColor(Color.WHITE)

        // The button exists only in picking mode and starts disabled until something is ticked.
        if (completionCallback != null) {
            button = getUIButton(this).also { btn ->
                btn.setText(getStr("add_to_the_check"))
                btn.click {
                    // Hands over the selectedPhotos map itself, then leaves the screen.
                    completionCallback(selectedPhotos)
                    Events.requestBack.sendEvent()
                }
                btn.setEnabled(false)
            }
        }
    }

    override fun getInAppUrl() : String = "/shop/gallery/$storeId"

    override fun getTitle() = getStr("market_gallery_title")

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloads each time the screen is attached, for example after returning from the edit
        // screen.
        listView.requestUpdate()
    }

    override fun setFilter(filter: String?) {
        // Filters by the item's "name" field only.
        setDefaultFilter(listView, filter, { data -> listOf((data as? DataResultDynamic)?.getString(null, "name")) })
    }

    override fun getPlaceholder(): CharSequence? = null

}
