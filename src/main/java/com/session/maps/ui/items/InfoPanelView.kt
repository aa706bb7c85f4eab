/*
 * The card fills three text views from setData and keeps the data for the route button. Swipes are
 * read from raw screen Y. onInterceptTouchEvent takes the gesture from the child views once a move
 * goes more than Dimens.d20 pixels below the touch-down point. onTouchEvent then reports Down if
 * the finger lifts more than that below it.
 */
package com.session.maps.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.updater.DataResultDynamic

/**
 * The card of a store on the map: its name, address and distance, and a button for the route.
 * A downward swipe reports Down.
 */
@SuppressLint("ViewConstructor")
class InfoPanelView(context: Context) : LinearLayout(context), IUIPanelInfo {

    /**
     * Holds the last data given. The route button sends it, and does nothing before setData or
     * without a callback.
     */
    private var data: DataResultDynamic? = null
    private var swipeCallback: ((EnumSwipeDirection) -> Unit)? = null
    private var directionsCallback: ((DataResultDynamic) -> Unit)? = null
    /**
     * Raw screen Y of the last touch-down. It is set in both touch methods so that a swipe
     * starting on a child view still has its start.
     */
    private var downY = 0f

    private val textName = TextView(context).apply { PaintsSessia.SetBlack(this, 16) }
    private val textAddress = TextView(context).apply { PaintsSessia.SetGray(this, 13) }
    private val textDistance = TextView(context).apply { PaintsSessia.SetAccent(this, 13) }
    private val buttonDirections = TextView(context).apply {
        PaintsSessia.SetAccent(this, 14)
        setPadding(0, Dimens.d10, 0, 0)
        text = getStr("screen_map_directions")
        click { data?.let { directionsCallback?.invoke(it) } }
    }

    init {
        orientation = VERTICAL
        setPadding(Dimens.d20, Dimens.d16, Dimens.d20, Dimens.d20)
        background = DrawableUtils.Round(Color.WHITE, Dimens.f16)
        isClickable = true
        addView(textName)
        addView(textAddress)
        addView(textDistance)
        addView(buttonDirections)
    }

    override fun setData(data: DataResultDynamic) {
        this.data = data
        // Falls back to the top-level "title" when there is no store name. Address and distance
        // show empty when missing.
        textName.text = data.getString(null, "store", "name") ?: data.getString("", "title")
        textAddress.text = data.getString("", "store", "address")
        textDistance.text = data.getString("", "distance")
    }

    override fun setSwipeCallback(callback: (EnumSwipeDirection) -> Unit) {
        swipeCallback = callback
    }

    override fun setGetDirectionsCallback(callback: (DataResultDynamic) -> Unit) {
        directionsCallback = callback
    }

    override fun beforeOpen() {
        // A negative offset is reset to 0; a positive one is kept.
        translationY = translationY.coerceAtLeast(0f)
    }

    override fun getActualHeight(): Int {
        // Measures only when not yet measured and the width is known. It uses the exact current
        // width and an unbounded height, giving the content's natural height; with zero width it
        // returns 0.
        if (measuredHeight == 0 && width > 0) measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        return measuredHeight
    }

    override fun bringToFront() = super.bringToFront()

    override fun invisible() {
        visibility = View.INVISIBLE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.rawY
        // Upward moves, and moves of Dimens.d20 pixels or less, stay with the child views.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && ev.rawY - downY > Dimens.d20
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY
            MotionEvent.ACTION_UP -> {
                val dy = event.rawY - downY
                // Only the distance at lift counts, so a drag down and back up reports nothing;
                // upward swipes report nothing either.
                if (dy > Dimens.d20) swipeCallback?.invoke(EnumSwipeDirection.Down)
            }
        }
        // Returning true keeps this view receiving the gesture's later events.
        return true
    }
}
