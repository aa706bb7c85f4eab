/*
 * Wraps one LinearLayout.LayoutParams and changes it in place; each setter returns the same
 * builder so calls chain, and get returns the wrapped object.
 */
package com.garraria.shorts

import android.view.ViewGroup
import android.widget.LinearLayout

/** Builder of LinearLayout.LayoutParams: LPL.createMW().weight(1f).margins(l, t).get(). */
class LPL(private val lp: LinearLayout.LayoutParams) {

    fun get(): LinearLayout.LayoutParams = lp

    fun weight(weight: Float) = apply { lp.weight = weight }
    fun gravity(gravity: Int) = apply { lp.gravity = gravity }

    /**
     * Sides not given default to 0, so margins(8) sets the left margin to 8 and clears the other
     * three.
     */
    @JvmOverloads
    fun margins(left: Int, top: Int = 0, right: Int = 0, bottom: Int = 0) = apply { lp.setMargins(left, top, right, bottom) }
    fun margin(all: Int) = margins(all, all, all, all)
    fun marginLeft(m: Int) = apply { lp.leftMargin = m }
    fun marginTop(m: Int) = apply { lp.topMargin = m }
    fun marginRight(m: Int) = apply { lp.rightMargin = m }
    fun marginBottom(m: Int) = apply { lp.bottomMargin = m }

    companion object {
        /**
         * MATCH and WRAP are the framework sizes MATCH_PARENT and WRAP_CONTENT, usable as either
         * width or height.
         */
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        /** Match parent on both sides. */
        @JvmStatic
        fun create() = create(MATCH, MATCH)

        /** Match parent width and the given height. */
        @JvmStatic
        fun create(h: Int) = create(MATCH, h)

        @JvmStatic
        fun create(w: Int, h: Int) = LPL(LinearLayout.LayoutParams(w, h))

        @JvmStatic
        fun createMW() = create(MATCH, WRAP)

        @JvmStatic
        fun createWrap() = create(WRAP, WRAP)
    }
}
