package com.garraria

import android.content.res.Resources

/**
 * The system bar insets of the window: topPadding is the status bar, bottomPadding the navigation
 * bar, in pixels. They start from the system bar sizes and follow the window insets that
 * AbstractActivity reports; each change sends the event data.id.
 */
object Display {

    class Data internal constructor() {
        @JvmField val id: Int = EventsUtils.Id("Display.data")
    }

    @JvmField val data = Data()

    /** Forces the low aspect layout whatever the screen proportions. */
    @JvmField var AlwaysLowAspect = false

    @JvmStatic
    var topPadding: Int = systemDimen("status_bar_height")
        private set

    @JvmStatic
    var bottomPadding: Int = systemDimen("navigation_bar_height")
        private set

    internal fun update(top: Int, bottom: Int) {
        if (top == topPadding && bottom == bottomPadding) return
        topPadding = top
        bottomPadding = bottom
        EventsUtils.Event(data.id)
    }

    private fun systemDimen(name: String): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }
}
