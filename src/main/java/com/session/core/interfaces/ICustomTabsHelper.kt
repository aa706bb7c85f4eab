/*
 * Declares connecting with a context and opening a URL, with an optional callback that receives a
 * string.
 */
package com.session.core.interfaces

import android.content.Context

interface ICustomTabsHelper {

    fun connect(ctx: Context, force: Boolean = true)

    fun openCustomTabs(ctx: Context, url: String, callback: ((String)->Unit)?)

}
