package com.session.core.ui.swipe

import android.view.View
import android.view.animation.DecelerateInterpolator
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.EventsUtils

/**
 * Swipe settings of a view (see setupSwipeable) and the slide animations used when a swipe
 * changes the shown item. A direction of +1 is the next item, -1 the previous one.
 */
object SwipeController {
    internal val tagSwipeable = EventsUtils.Id("SwipeController_tagSwipeable")
    internal val tagIgnoreSwipeable = EventsUtils.Id("SwipeController_tagIgnoreSwipeable")

    private const val duration = 150L

    /**
     * Settings stored on a swipeable view.
     */
    internal class DataSwipeable(
        val onHorizontal: (Int) -> Boolean,
        val onVertical: ((Int) -> Boolean)?,
        val resolver: (Float, Float) -> DataSwipeResolutions
    )

    /**
     * Slides view out against the direction, runs onHidden (which changes the content), then
     * slides it back in from the other side.
     */
    @JvmStatic
    fun animateOneView(view: View?, direction: Int, onHidden: () -> Unit) {
        if (view == null || view.width == 0) {
            onHidden()
            return
        }
        val width = view.width.toFloat()
        view.animate().cancel()
        view.animate()
            .translationX(-direction * width)
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                onHidden()
                view.translationX = direction * width
                view.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(duration)
                    .start()
            }
            .start()
    }

    /**
     * Slides a newly shown view in from the direction side.
     */
    @JvmStatic
    fun animate(view: View, direction: Int) {
        view.visibility = View.VISIBLE
        view.animate().cancel()
        val width = (if (view.width != 0) view.width else view.resources.displayMetrics.widthPixels).toFloat()
        view.translationX = (if (direction > 0) 1 else -1) * width
        view.alpha = 0f
        view.animate()
            .translationX(0f)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(duration)
            .start()
    }

    /**
     * Slides the shell's current screen out, runs onHidden (which opens the next one) and slides
     * the screen then shown in. Returns true: the swipe is handled.
     */
    @JvmStatic
    fun animateShellContent(shell: UINavShell?, direction: Int, onHidden: () -> Unit): Boolean {
        val current = shell?.currentView
        if (shell == null || current == null || current.width == 0) {
            onHidden()
            return true
        }
        current.animate().cancel()
        current.animate()
            .translationX(-direction * current.width.toFloat())
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                current.translationX = 0f
                current.alpha = 1f
                onHidden()
                shell.currentView?.let { if (it != current) animate(it, direction) }
            }
            .start()
        return true
    }
}

/**
 * Makes the view swipeable: onHorizontal gets +1 (next) or -1 (previous), onVertical +1 (finger
 * down) or -1 (finger up); each returns whether it handled the swipe. resolver gets the point
 * where the touch started, in the view, and tells which swipes are allowed there.
 */
@JvmOverloads
fun setupSwipeable(
    view: View,
    onHorizontal: (Int) -> Boolean,
    onVertical: ((Int) -> Boolean)? = null,
    resolver: (Float, Float) -> DataSwipeResolutions
) {
    view.setTag(SwipeController.tagSwipeable, SwipeController.DataSwipeable(onHorizontal, onVertical, resolver))
}

@JvmName("setupSwipeableOn")
fun View.setupSwipeable(onHorizontal: (Int) -> Boolean, resolver: (Float, Float) -> DataSwipeResolutions) =
    setupSwipeable(this, onHorizontal, null, resolver)

/**
 * Horizontal drags on this view are its own (pagers, scroll bars): they never swipe the screen.
 */
fun setupIgnoreSwipeable(view: View) {
    view.setTag(SwipeController.tagIgnoreSwipeable, true)
}

@JvmName("setupIgnoreSwipeableOn")
fun View.setupIgnoreSwipeable() = setupIgnoreSwipeable(this)
