/*
 * Turns the shell's touch stream into at most one swipe callback per gesture.
 * onInterceptTouchEvent resets the gesture state on down through onDown. It calls detect on each
 * move until a direction is found, then steals the gesture. After that, onTouchEvent calls perform
 * once the finger has travelled far enough. The state set in onDown is shared by these calls.
 */
package com.session.core.ui.shell.nav

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.ui.swipe.SwipeController
import com.garraria.Dimens
import kotlin.math.abs

/**
 * Turns drags over a swipeable view (see setupSwipeable) into its swipe callbacks. The drag is
 * taken from the children once it clearly goes one way and that swipe is allowed.
 */
internal class ComponentShellSwipe(private val shell: UINavShell) {
    private var downX = 0f
    private var downY = 0f
    private var target: View? = null
    private var swipeable: SwipeController.DataSwipeable? = null
    private var targetX = 0f
    private var targetY = 0f
    private var ignored = false
    private var direction: EnumSwipeDirection? = null
    private var done = false
    private val touchSlop get() = ViewConfiguration.get(shell.context).scaledTouchSlop

    private fun onDown(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        direction = null
        done = false
        ignored = false
        swipeable = null
        target = null
        val hit = findViewAt(shell, ev.rawX.toInt(), ev.rawY.toInt())
        var v: View? = hit
        // Walks up from the deepest touched view to the shell. An ignore tag counts only between
        // the touched view and the nearest swipeable one, which ends the walk.
        while (v != null && v != shell) {
            if (v.getTag(SwipeController.tagIgnoreSwipeable) == true) ignored = true
            val data = v.getTag(SwipeController.tagSwipeable) as? SwipeController.DataSwipeable
            if (data != null) {
                swipeable = data
                target = v
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                // This is the touch's offset inside the target, in screen pixels; detect later
                // passes it to the resolver.
                targetX = ev.rawX - location[0]
                targetY = ev.rawY - location[1]
                break
            }
            v = v.parent as? View
        }
    }

    /**
     * The direction of the drag once it passed the touch slop, if that swipe is allowed.
     */
    private fun detect(ev: MotionEvent): EnumSwipeDirection? {
        val data = swipeable ?: return null
        val dx = ev.x - downX
        val dy = ev.y - downY
        // Both axes must reach twice the slop: with a slop of 8, a move under 16 px both ways
        // waits for the next move.
        if (abs(dx) < touchSlop * 2 && abs(dy) < touchSlop * 2) return null
        // One axis must beat the other twice over. For example, dx 40 with dy 15 is horizontal,
        // while dx 40 with dy 25 is neither and returns null, so detection runs again on the next
        // move.
        val dir = if (abs(dx) > abs(dy) * 2) {
            if (ignored) return null
            if (dx > 0) EnumSwipeDirection.Right else EnumSwipeDirection.Left
        } else if (abs(dy) > abs(dx) * 2 && data.onVertical != null) {
            if (dy > 0) EnumSwipeDirection.Down else EnumSwipeDirection.Up
        } else return null
        return if (data.resolver(targetX, targetY).isAllowed(dir)) dir else null
    }

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean? {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown(ev)
            MotionEvent.ACTION_MOVE -> if (direction == null && !done) {
                direction = detect(ev)
                // Returning true steals the gesture from the children; null leaves the shell's
                // default handling.
                if (direction != null) return true
            }
        }
        return null
    }

    fun onTouchEvent(ev: MotionEvent): Boolean? {
        val dir = direction ?: return null
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val distance = if (dir == EnumSwipeDirection.Left || dir == EnumSwipeDirection.Right) abs(ev.x - downX) else abs(ev.y - downY)
                // done makes a long drag fire only once; the next down clears it.
                if (!done && distance > Dimens.d50) perform(dir)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                direction = null
            }
        }
        return true
    }

    /**
     * Left means the next item (+1) and Right the previous one (-1); done is set even when no
     * target data remains.
     */
    private fun perform(dir: EnumSwipeDirection) {
        done = true
        val data = swipeable ?: return
        when (dir) {
            EnumSwipeDirection.Left -> data.onHorizontal(1)
            EnumSwipeDirection.Right -> data.onHorizontal(-1)
            EnumSwipeDirection.Down -> data.onVertical?.invoke(1)
            EnumSwipeDirection.Up -> data.onVertical?.invoke(-1)
        }
    }

    /**
     * The shell keeps getting the gesture, whatever its children did with it.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean = true

    /**
     * Searches children from last to first, so the topmost drawn child at the point wins. It
     * returns the deepest visible view that contains the point, in screen coordinates.
     */
    private fun findViewAt(view: View, x: Int, y: Int): View? {
        if (view.visibility != View.VISIBLE) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (x < location[0] || y < location[1] || x >= location[0] + view.width || y >= location[1] + view.height) return null
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                findViewAt(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return view
    }
}
