package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.BaseApp
import com.session.core.Urls

/**
 * A shell that shows nothing: opening a url through it hands the created screen to onContent.
 * Used to build pages from urls inside another screen.
 */
class FakeNavShell(private val onContent: (View) -> Unit) : INavShell {
    private val stack = ArrayList<View>()
    private var current: View? = null

    override fun addContent(view: View) {
        current = view
        onContent(view)
    }

    override fun resetContent(view: View) = addContent(view)

    override fun requestBack(argument: Boolean) {}

    override fun getContext(): Context = BaseApp.currentActivity ?: BaseApp.current

    override fun run(message: String) {
        Urls.runAnyUrl(context, message, this)
    }

    override fun getNavRootManager(): INavShellRootManager? = null

    override fun getCurrentView(): View? = current

    override fun getStack(): ArrayList<View> = stack

    override fun getStackSize(): Int = 0
}
