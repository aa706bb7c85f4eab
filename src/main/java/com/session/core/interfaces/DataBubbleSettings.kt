package com.session.core.interfaces

/**
 * How a counter bubble looks: [gray] instead of the accent colour, [small] in a smaller size.
 */
class DataBubbleSettings(val gray: Boolean = false, val small: Boolean = false)
