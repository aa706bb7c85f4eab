package com.session.maps.ui.items

import com.session.core.ui.swipe.EnumSwipeDirection
import com.garraria.updater.DataResultDynamic

/**
 * A card that slides up over the map with the data of the tapped marker.
 */
interface IUIPanelInfo {
    fun setData(data: DataResultDynamic)

    /** Called with the direction the card was swiped. */
    fun setSwipeCallback(callback: (EnumSwipeDirection) -> Unit)

    /** Called with the card's data when the user asks for the route to it. */
    fun setGetDirectionsCallback(callback: (DataResultDynamic) -> Unit)

    /** Called just before the card slides up. */
    fun beforeOpen()

    /** The card's height with its current data. */
    fun getActualHeight(): Int

    fun bringToFront()

    fun invisible()
}
