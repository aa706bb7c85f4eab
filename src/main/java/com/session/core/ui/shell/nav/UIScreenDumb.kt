package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.UIScreenUrlError
import com.session.core.Urls

/**
 * Placeholder kept in the stack instead of a screen, holding only its url. When it is shown it
 * opens the url, which replaces it with the real screen; a url that nothing opens is replaced by
 * UIScreenUrlError.
 */
@SuppressLint("ViewConstructor")
class UIScreenDumb(context: Context, val url: String) : BaseScreen(context) {
    private val path = url.substringBefore('?')

    override fun getInAppUrl(): String = path

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            val shell = searchNavShell() ?: return@post
            if (shell.currentView == this && !Urls.runAnyUrl(context, url, shell))
                shell.addContent(UIScreenUrlError(context, path))
        }
    }
}
