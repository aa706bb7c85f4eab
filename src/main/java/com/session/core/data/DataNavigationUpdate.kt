package com.session.core.data

/**
 * What the nav shell refreshes when a screen comes to the front.
 */
class DataNavigationUpdate(
    val brightness: Boolean = true,
    val icons: Boolean = true,
    val title: Boolean = true,
    val help: Boolean = true,
    val back: Boolean = true,
    val tracking: Boolean = true,
) {
    companion object {
        @JvmField
        val all = DataNavigationUpdate()
    }
}
