/*
 * Shows the gifts of several kicks as one snapping list that opens at the first gift of the chosen
 * kick. Each kick adds one item per entry under its store's gifts, in list order. A scroll
 * listener finds the view lying across the list's vertical center and keeps that item's kick and
 * gift index in kickData and kickIndex. getInAppUrl builds the screen's path from this pair, and
 * tracking is sent only when the pair changes.
 */
package com.session.gifts.ui.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.Dimens
import com.garraria.updater.DataResultAccessors
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
class UIScreenKickSwipe(
    context: Context,
    private val parentMap: IMapsHelper.IScreenMapsMarketsNear,
    private var kickData: DataResultDynamic,
    private val kicksData: ArrayList<DataResultDynamic>
) : BaseScreen(context) {

    // snaps the list to its items while swiping
    private val listView : UISessionRequestRecycle = getUIRecycle().apply {
        isEnabled = false
    }.also { recycle ->
        PagerSnapHelper().attachToRecyclerView(recycle.recycleView)
    }

    /**
     * Index of the current gift inside kickData's store gifts. It starts at 0 because the initial
     * scroll lands on the first gift of kickData.
     */
    private var kickIndex : Int = 0

    init {
        // The items are flattened in kick order. For example, kicks with 3 and 2 gifts give 5
        // items: positions 0 to 2 belong to the first kick and 3 to 4 to the second.
        this.listView.adapter = kicksData.flatMap { data ->
            data.getLength(0,"store","gifts").let { size ->
                ArrayList<DataItemKicksSwipe>(size).apply {
                    repeat(size) {
                        add(DataItemKicksSwipe(data, it, parentMap))
                    }
                }
            }
        }

        // The start position is the total gift count of all kicks before kickData. If kickData is
        // not in the list, the count is taken from index 0, so the position is 0. With earlier
        // kicks of 3 and 2 gifts, the list opens at position 5.
        kicksData.indexOf(kickData).let { idx -> if(idx==(-1)) 0 else idx }.let { idx -> kicksData.take(idx).sumOf { it.getLength(0,"store","gifts") } }.also { listView.scrollToPositionWithOffset(it, 0, false) }

        this.listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                findCenterData()?.let {
                    // onScrolled fires many times during one swipe. This check keeps tracking to
                    // one call per change of centered item.
                    if(kickData!=it.data||kickIndex!=it.index){
                        kickData=it.data
                        kickIndex=it.index
                        searchNavShell()?.sendTracking()
                    }
                }
            }
        })
    }

    // the item whose view lies across the vertical center of the list
    private fun findCenterData(): DataItemKicksSwipe? {
        // Returns null when there is no layout manager, no attached child, or no child spanning
        // the center. The comparisons are strict, so a view whose edge sits exactly on the center
        // is not chosen. If several views match, the last one wins.
        return listView.recycleView.layoutManager?.let { layoutManager ->
                val count = layoutManager.childCount
                if (count == 0) {
                    return null
                }
                val centerY = listView.measuredHeight / 2
                var centerChild: View? = null
                for (i in 0 until count) {
                    val child = layoutManager.getChildAt(i)
                    child?.let {
                        if (it.top < centerY && it.bottom > centerY) {
                            centerChild = it
                        }
                    }
                }
                centerChild
            }
                ?.let { it as? UIItemKicksSwipe }?.data
    }

    override fun getScreenTopLayout(): TopLayout
        = TopLayout.Top
    override fun getScreenBottomLayout(): BottomLayout
        = BottomLayout.Bottom

    override fun hasSupportButton(): Boolean = false

    override fun getTitle(): CharSequence
        = ""

    override fun getInAppUrl(): String
        {
            // Reads the id of the gift at kickIndex. If it is missing, the segment is empty and
            // the path becomes "/kick//swipe".
            return "/kick/${DataResultAccessors.int_(kickData, "store","gifts",kickIndex,"id")?:""}/swipe"
        }

    override fun getBottomBarColor(): Int = Color.BLACK
    override fun getTopBarVisibility(): Int = View.INVISIBLE

    companion object{

        /**
         * Also fixes the height of each store row and is used to place that row's distance button.
         */
        internal val heightStoreConst = Dimens.d110

    }

}
