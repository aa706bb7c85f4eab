/*
 * Wraps one RelativeLayout.LayoutParams, optionally tied to a view, and changes it in place; every
 * setter returns the builder so calls chain, ending with get or commit. Position rules go through
 * addRule, the relative ones naming an anchor by its view id.
 */
package com.garraria.shorts

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

/**
 * Builder of RelativeLayout.LayoutParams: LPR.create(...).below(view).marginTop(x).get().
 * Views given as anchors get a generated id when they have none.
 */
class LPR(private val lp: RelativeLayout.LayoutParams, private val view: View? = null) {

    /**
     * Returns the params without setting them on any view.
     */
    fun get(): RelativeLayout.LayoutParams = lp

    /** Aligned to the parent's bottom. */
    val isBottom: Boolean get() = lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0

    /** Sets the params on the view this builder was made for, if any, and returns them. */
    fun commit(): RelativeLayout.LayoutParams {
        // Every create factory builds the builder with no view, so for those commit only returns
        // the params.
        view?.layoutParams = lp
        return lp
    }

    fun width(w: Int) = apply { lp.width = w }
    fun height(h: Int) = apply { lp.height = h }

    fun left() = rule(RelativeLayout.ALIGN_PARENT_LEFT)
    fun right() = rule(RelativeLayout.ALIGN_PARENT_RIGHT)
    fun bottom() = rule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    fun centerV() = rule(RelativeLayout.CENTER_VERTICAL)
    fun centerH() = rule(RelativeLayout.CENTER_HORIZONTAL)
    fun center() = rule(RelativeLayout.CENTER_IN_PARENT)

    /**
     * The id forms need an id the parent finds among its children; the view forms first give the
     * anchor an id if it has none.
     */
    fun below(id: Int) = rule(RelativeLayout.BELOW, id)
    fun below(view: View) = below(idOf(view))
    fun above(id: Int) = rule(RelativeLayout.ABOVE, id)
    fun above(view: View) = above(idOf(view))
    fun leftOf(id: Int) = rule(RelativeLayout.LEFT_OF, id)
    fun leftOf(view: View) = leftOf(idOf(view))
    fun rightOf(id: Int) = rule(RelativeLayout.RIGHT_OF, id)
    fun rightOf(view: View) = rightOf(idOf(view))
    fun alignBase(id: Int) = rule(RelativeLayout.ALIGN_BASELINE, id)

    @JvmOverloads
    fun margins(left: Int, top: Int = 0, right: Int = 0, bottom: Int = 0) = apply { lp.setMargins(left, top, right, bottom) }
    fun margin(all: Int) = margins(all, all, all, all)
    fun marginLeft(m: Int) = apply { lp.leftMargin = m }
    fun marginTop(m: Int) = apply { lp.topMargin = m }
    fun marginRight(m: Int) = apply { lp.rightMargin = m }
    fun marginBottom(m: Int) = apply { lp.bottomMargin = m }

    /**
     * addRule with only a verb stores RelativeLayout.TRUE, a non-zero value, which is what
     * isBottom tests for.
     */
    private fun rule(verb: Int) = apply { lp.addRule(verb) }
    private fun rule(verb: Int, anchor: Int) = apply { lp.addRule(verb, anchor) }

    companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        /** Match parent on both sides. */
        @JvmStatic
        fun create() = create(MATCH, MATCH)

        /** Match parent width and the given height. */
        @JvmStatic
        fun create(h: Int) = create(MATCH, h)

        @JvmStatic
        fun create(w: Int, h: Int) = LPR(RelativeLayout.LayoutParams(w, h))

        @JvmStatic
        fun createMatch() = create(MATCH, MATCH)

        @JvmStatic
        fun createMW() = create(MATCH, WRAP)

        @JvmStatic
        fun createWrap() = create(WRAP, WRAP)

        /** The given width and wrap content height. */
        @JvmStatic
        fun createW(w: Int) = create(w, WRAP)

        internal fun idOf(view: View): Int {
            // The view keeps the generated id, so later rules anchored to the same view reuse it.
            if (view.id == View.NO_ID) view.id = View.generateViewId()
            return view.id
        }
    }
}
