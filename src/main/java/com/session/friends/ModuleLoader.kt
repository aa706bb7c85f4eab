/*
 * Registers the friends, subscription, buyer and client screens under URL patterns when the module
 * loads, registers itself as the IFriendsHelper, and picks one search plugin by app type.
 * searchUrlOpen turns a URL into a screen: a few exact paths are matched first, then patterns are
 * tried one after another. The first hit adds a new screen to the shell and returns true.
 */
package com.session.friends

import android.content.Context

import androidx.annotation.Keep

import com.session.core.AppType
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.getIntArg0
import com.session.core.getIntArgOpt0
import com.session.core.interfaces.IFriendsHelper
import com.session.core.interfaces.ISearchPlugin
import com.session.core.ui.shell.nav.INavShell
import com.session.friends.search.ClientsSearchPlugin
import com.session.friends.search.FriendsSearchPlugin
import com.session.friends.search.UIScreenClientsSearch
import com.session.friends.search.UIScreenFriendsSearch
import com.session.friends.ui.UIScreenBuyersByOrder
import com.session.friends.ui.UIScreenClients
import com.session.friends.ui.UIScreenFriendRequests
import com.session.friends.ui.UIScreenFriends
import com.session.friends.ui.UIScreenFriendsAndContacts
import com.session.friends.ui.UIScreenFriendsByStore
import com.session.friends.ui.UIScreenMutualFriends
import com.session.friends.ui.UIScreenSubscribers
import com.session.friends.ui.UIScreenSubscribersByCommunity
import com.session.friends.ui.UIScreenSubscribes
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), IFriendsHelper {

    override fun onLoad() {
        Helpers.register(IFriendsHelper::class.java.name, this)
        // "/friends" without an ID and "/friends/%d" open the same screen; the ID part is optional
        // for it.
        Urls.registerUrl("/friends", UIScreenFriends::class.java.name)
        Urls.registerUrl("/friends/%d", UIScreenFriends::class.java.name)

        Urls.registerUrl("/friends/mutual/%d", UIScreenMutualFriends::class.java.name)

        Urls.registerUrl("/friends_and_contacts", UIScreenFriendsAndContacts::class.java.name)

        Urls.registerUrl("/friends/requests", UIScreenFriendRequests::class.java.name)
        Urls.registerUrl("/friends/search", UIScreenFriendsSearch::class.java.name)

        Urls.registerUrl("/friends/store/%d", UIScreenFriendsByStore::class.java.name)
        Urls.registerUrl("/buyers/order/%d", UIScreenBuyersByOrder::class.java.name)

        Urls.registerUrl("/subscribes", UIScreenSubscribes::class.java.name)
        Urls.registerUrl("/subscribes/%d", UIScreenSubscribes::class.java.name)
        Urls.registerUrl("/subscribers", UIScreenSubscribers::class.java.name)
        Urls.registerUrl("/subscribers/%d", UIScreenSubscribers::class.java.name)
        Urls.registerUrl("/subscribers/community/%d", UIScreenSubscribersByCommunity::class.java.name)

        Urls.registerUrl("/clients", UIScreenClients::class.java.name)
        Urls.registerUrl("/clients/search", UIScreenClientsSearch::class.java.name)



        // Apps that are not of the client type get the clients search plugin, and client apps get
        // the friends search plugin; exactly one is registered.
        if (!AppType.current.isClient)
            Helpers.registerPlugin(ISearchPlugin::class.java.name, ClientsSearchPlugin::class.java.name)
        else
            Helpers.registerPlugin(ISearchPlugin::class.java.name, FriendsSearchPlugin::class.java.name)


    }

    override val name: String get() = "Friends"

    /**
     * Exact paths are checked first and open screens with no argument; anything else falls through
     * to the pattern chain below, where the integer argument is parsed from the URL.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        when (url) {
            "/subscribers" -> {
                shell.addContent(UIScreenSubscribers(shell.context))
                return true
            }
            "/friends/search" -> {
                shell.addContent(UIScreenFriendsSearch(shell.context))
                return true
            }
            "/clients/search" -> {
                shell.addContent(UIScreenClientsSearch(shell.context))
                return true
            }
            "/subscribes" -> {
                shell.addContent(UIScreenSubscribes(shell.context))
                return true
            }
            "/clients" -> {
                shell.addContent(UIScreenClients(shell.context))
                return true
            }
        }

        // getIntArgOpt0 lets both "/friends" and "/friends/%d" reach the same constructor with or
        // without an ID.
        var l = Urls.getArgsByUrlAndPattern(url, "/friends")
        if (l == null)
            l = Urls.getArgsByUrlAndPattern(url, "/friends/%d")
        var _res = l?.run {
            shell.addContent(UIScreenFriends(shell.context, getIntArgOpt0()))
            true
        }

        // Each step runs only while _res is still null, so the first matching pattern wins and
        // later ones are skipped.
        _res = _res ?: Urls.getArgsByUrlAndPattern(url, "/friends/mutual/%d")?.run {
            shell.addContent(UIScreenMutualFriends(shell.context, getIntArg0()))
            true
        }

        _res = _res ?: Urls.getArgsByUrlAndPattern(url, "/subscribes/%d")?.run {
            shell.addContent(UIScreenSubscribes(shell.context, getIntArg0()))
            true
        }

        // The community pattern is tried before "/subscribers/%d", so it takes precedence if both
        // could match the same URL.
        _res = _res ?: Urls.getArgsByUrlAndPattern(url, "/subscribers/community/%d")?.run {
            shell.addContent(UIScreenSubscribersByCommunity(shell.context, getIntArg0()))
            true
        }

        _res = _res ?: Urls.getArgsByUrlAndPattern(url, "/subscribers/%d")?.run {
            shell.addContent(UIScreenSubscribers(shell.context, getIntArg0()))
            true
        }

        // Returns false when neither an exact path nor any pattern matched, and no screen is added
        // then.
        return _res ?: false

    }
}
