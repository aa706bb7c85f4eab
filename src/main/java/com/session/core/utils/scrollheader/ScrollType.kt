/*
 * Scroll placement options; AlwaysBottom carries an optional bottom margin.
 */
package com.session.core.utils.scrollheader

sealed class ScrollType {
    class AlwaysBottom(val bottomMargin: Int = 0) : ScrollType()
}
