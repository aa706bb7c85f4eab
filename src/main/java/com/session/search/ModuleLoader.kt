/*
 * Plugs the search screen into the app when the module loads. It registers itself as the
 * ISearchHelper, maps UIScreenSearch.URL to the screen class, and turns hashtags into that URL
 * with a query parameter. The shell then calls searchUrlOpen to build the screen.
 */
package com.session.search

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ISearchHelper
import com.session.core.runUrl
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), ISearchHelper {

    override fun onLoad() {
        super.onLoad()
        Helpers.register(ISearchHelper::class.java.name, this)
        Urls.registerUrl(UIScreenSearch.URL, UIScreenSearch::class.java.name)
        // The handler returns true every time, so each hashtag counts as handled, and its text
        // becomes the query value.
        Urls.registerHashTagHandler { runUrl("${UIScreenSearch.URL}?query=${it}"); return@registerHashTagHandler true }
    }

    /**
     * The when compares the whole string, so only an exact UIScreenSearch.URL opens a screen;
     * anything else, including a URL with a query string, returns false.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        return when (url) {
            UIScreenSearch.URL -> {
                shell.addContent(UIScreenSearch(shell.context))
                return true
            }
            else -> false
        }
    }

    override val name get() = "Search"
}
