/*
 * Wraps the gift at one index of a store's gifts array as a swipe list item. The item keeps a weak
 * reference to the nearby-markets map. Its id comes from the gift id and the delivery cost id, and
 * its modify id comes from the whole response. The companion registers UIItemKicksSwipe as the
 * view built for this item type.
 */
package com.session.gifts.ui.swipe

import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.CropType
import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int
import com.garraria.updater.string
import java.lang.ref.WeakReference

internal class DataItemKicksSwipe(
    val data : DataResultDynamic,
    val index : Int,
    map : IMapsHelper.IScreenMapsMarketsNear
) : IListRequest.DataItem{
    /**
     * Falls back to "" when the id is missing, which is why the type is Any.
     */
    val kickId: Any = data.int("store", "gifts", index, "id") ?: ""
    /**
     * Held weakly so the item does not keep the map alive, and parentMap returns null once the map
     * has been collected.
     */
    private val weakMap = WeakReference(map)
    val deliveryCostId = data.int("delivery_cost_id")

    fun createVideoPlayerData() = DataVideoPlayer(
        url = data.string("store", "gifts", index, "video")?:"",
        previewUrl = data.string("store", "gifts", index, "image"),
        cropPreview = CropType.FitHorizontal
    )

    override fun getId(): Int = FormHashCalculator.Get("DataItemKicksSwipe", kickId, deliveryCostId)
    /**
     * Changes whenever the hashCode of the shared response changes, not only when this gift's own
     * entry changes.
     */
    override fun getModifyId(): Int = data.hashCode()
    val parentMap get() = weakMap.get()

    companion object{
        // Runs once, when the class is first initialized, so the view factory is in place before
        // the first item is used.
        init {
            ListVisualizer.Register(DataItemKicksSwipe::class.java){context -> UIItemKicksSwipe(context)}
        }
    }
}
