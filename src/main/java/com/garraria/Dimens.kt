/*
 * Turns fixed dp amounts into pixels once, on first use, and exposes them as static fields that
 * Java reads directly through @JvmField. Every value comes from the single density read below, so
 * fN is dN before rounding. The top-level properties at the end read the matching Dimens fields,
 * so Kotlin code can use a few sizes without the object prefix.
 */
package com.garraria

import android.content.res.Resources

/**
 * Sizes in pixels for the current display density: dN is N dp rounded to whole pixels, fN is N
 * dp as a float (f05 is 0.5 dp, f1_5 is 1.5 dp).
 */
object Dimens {
    /**
     * Read once when Dimens is first touched, and every field below is fixed from then on, so a
     * density change later in the process does not show here. Resources.getSystem() needs no app
     * context, so this works before AppContext is set.
     */
    private val density: Float = Resources.getSystem().displayMetrics.density

    /**
     * Rounds half up by adding 0.5 before truncating. At density 2.625, 5 dp is 13.125, plus 0.5
     * is 13.625, giving 13. 6 dp is 15.75, plus 0.5 is 16.25, giving 16.
     */
    private fun px(dp: Float): Int = (dp * density + 0.5f).toInt()

    /**
     * Always 0, since 0 + 0.5 truncates to 0.
     */
    @JvmField val d0: Int = px(0f)
    @JvmField val d1: Int = px(1f)
    @JvmField val d2: Int = px(2f)
    @JvmField val d3: Int = px(3f)
    @JvmField val d4: Int = px(4f)
    @JvmField val d5: Int = px(5f)
    @JvmField val d6: Int = px(6f)
    @JvmField val d7: Int = px(7f)
    @JvmField val d8: Int = px(8f)
    @JvmField val d10: Int = px(10f)
    @JvmField val d11: Int = px(11f)
    @JvmField val d12: Int = px(12f)
    @JvmField val d13: Int = px(13f)
    @JvmField val d14: Int = px(14f)
    @JvmField val d15: Int = px(15f)
    @JvmField val d16: Int = px(16f)
    @JvmField val d18: Int = px(18f)
    @JvmField val d20: Int = px(20f)
    @JvmField val d21: Int = px(21f)
    @JvmField val d22: Int = px(22f)
    @JvmField val d24: Int = px(24f)
    @JvmField val d25: Int = px(25f)
    @JvmField val d26: Int = px(26f)
    @JvmField val d28: Int = px(28f)
    @JvmField val d30: Int = px(30f)
    @JvmField val d32: Int = px(32f)
    @JvmField val d34: Int = px(34f)
    @JvmField val d35: Int = px(35f)
    @JvmField val d36: Int = px(36f)
    @JvmField val d38: Int = px(38f)
    @JvmField val d40: Int = px(40f)
    @JvmField val d42: Int = px(42f)
    @JvmField val d44: Int = px(44f)
    @JvmField val d45: Int = px(45f)
    @JvmField val d46: Int = px(46f)
    @JvmField val d48: Int = px(48f)
    @JvmField val d50: Int = px(50f)
    @JvmField val d54: Int = px(54f)
    @JvmField val d55: Int = px(55f)
    @JvmField val d56: Int = px(56f)
    @JvmField val d60: Int = px(60f)
    @JvmField val d62: Int = px(62f)
    @JvmField val d64: Int = px(64f)
    @JvmField val d66: Int = px(66f)
    @JvmField val d70: Int = px(70f)
    @JvmField val d78: Int = px(78f)
    @JvmField val d80: Int = px(80f)
    @JvmField val d90: Int = px(90f)
    @JvmField val d93: Int = px(93f)
    @JvmField val d100: Int = px(100f)
    @JvmField val d105: Int = px(105f)
    @JvmField val d108: Int = px(108f)
    @JvmField val d110: Int = px(110f)
    @JvmField val d120: Int = px(120f)
    @JvmField val d125: Int = px(125f)
    @JvmField val d130: Int = px(130f)
    @JvmField val d135: Int = px(135f)
    @JvmField val d140: Int = px(140f)
    @JvmField val d145: Int = px(145f)
    @JvmField val d150: Int = px(150f)
    @JvmField val d160: Int = px(160f)
    @JvmField val d180: Int = px(180f)
    @JvmField val d183: Int = px(183f)
    @JvmField val d190: Int = px(190f)
    @JvmField val d200: Int = px(200f)
    @JvmField val d220: Int = px(220f)
    @JvmField val d240: Int = px(240f)
    @JvmField val d250: Int = px(250f)
    @JvmField val d260: Int = px(260f)
    @JvmField val d280: Int = px(280f)
    @JvmField val d300: Int = px(300f)
    @JvmField val d320: Int = px(320f)
    @JvmField val d400: Int = px(400f)

    /**
     * Not rounded, unlike dN. At density 2.625, f05 is 1.3125 and f1_5 is 3.9375. These fit
     * parameters that take float pixels, such as the radius and stroke width in DrawableUtils.
     */
    @JvmField val f0: Float = density * 0f
    @JvmField val f05: Float = density * 0.5f
    @JvmField val f1: Float = density * 1f
    @JvmField val f10: Float = density * 10f
    @JvmField val f100: Float = density * 100f
    @JvmField val f110: Float = density * 110f
    @JvmField val f12: Float = density * 12f
    @JvmField val f140: Float = density * 140f
    @JvmField val f16: Float = density * 16f
    @JvmField val f1_5: Float = density * 1.5f
    @JvmField val f2: Float = density * 2f
    @JvmField val f20: Float = density * 20f
    @JvmField val f200: Float = density * 200f
    @JvmField val f24: Float = density * 24f
    @JvmField val f3: Float = density * 3f
    @JvmField val f30: Float = density * 30f
    @JvmField val f35: Float = density * 35f
    @JvmField val f4: Float = density * 4f
    @JvmField val f40: Float = density * 40f
    @JvmField val f5: Float = density * 5f
    @JvmField val f6: Float = density * 6f
    @JvmField val f60: Float = density * 60f
    @JvmField val f7: Float = density * 7f
    @JvmField val f8: Float = density * 8f
}

// Single sizes imported straight from com.garraria
val d1: Int get() = Dimens.d1
/**
 * A getter with no storage of its own, returning Dimens.d5 on each read.
 */
val d5: Int get() = Dimens.d5
val d8: Int get() = Dimens.d8
val d10: Int get() = Dimens.d10
val d16: Int get() = Dimens.d16
val d21: Int get() = Dimens.d21
