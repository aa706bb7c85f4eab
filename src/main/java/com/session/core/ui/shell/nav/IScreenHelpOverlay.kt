/*
 * Lets a screen expose help overlay data: key prefix, offset and callback.
 */
package com.session.core.ui.shell.nav

interface IScreenHelpOverlay {
    class DataHelpOverlay(val prefix: String, var topOffset: Int = 0, var callback: (()->Unit)? = null)
    val helpOverlay: DataHelpOverlay?
}
