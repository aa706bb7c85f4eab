package com.garraria

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Alpha fades as view animations (so clearAnimation stops them). The end state is kept after the
 * fade. A fade-in makes the view visible first (a hidden view would never run its animation); a
 * fade-out leaves hiding the view to the caller.
 */
object AnimationUtils {

    fun interface OnEndListener {
        fun onEnd()
    }

    @JvmField
    val interpolator_accelerate = AccelerateInterpolator()

    @JvmField
    val interpolator_accelerate_decelerate = AccelerateDecelerateInterpolator()

    @JvmStatic
    @JvmOverloads
    fun fadein(view: View?, duration: Int, listener: OnEndListener? = null) {
        // No view (an optional part a screen does not have): nothing to fade.
        if (view == null) return
        view.visibility = View.VISIBLE
        fade(view, 0f, 1f, duration, listener)
    }

    /** Fades in from the given alpha. A target that is not a View gets no fade, only the end call. */
    @JvmStatic
    fun fadein(target: Any?, duration: Int, fromAlpha: Float, listener: OnEndListener?) {
        if (target is View) {
            target.visibility = View.VISIBLE
            fade(target, fromAlpha, 1f, duration, listener)
        } else listener?.onEnd()
    }

    @JvmStatic
    @JvmOverloads
    fun fadeout(view: View?, duration: Int, listener: OnEndListener? = null) {
        if (view != null) fade(view, 1f, 0f, duration, listener)
    }

    private fun fade(view: View, from: Float, to: Float, duration: Int, listener: OnEndListener?) {
        val animation = AlphaAnimation(from, to).apply {
            this.duration = duration.toLong()
            fillAfter = true
            if (listener != null) setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) = listener.onEnd()
            })
        }
        view.startAnimation(animation)
    }
}
