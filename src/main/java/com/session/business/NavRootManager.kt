package com.session.business

import com.session.core.data.DataTab
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.INavShellRootManager

/**
 * The tabs of the main shell: the loyalty scanner (home), the staff, the wallet and the user's
 * own profile.
 */
class NavRootManager : INavShellRootManager {
    private var tabs: ArrayList<DataTab>? = null

    override val tabsInternal: ArrayList<DataTab>
        get() = tabs ?: arrayListOf(
            tab("tab_scanner", "/loyalty/scanner"),
            tab("tab_staff", "/staff"),
            tab("tab_wallet", "/business/wallet/history"),
            tab("tab_profile", "/profile/my"),
        ).also { tabs = it }

    override val firstIndex: Int
        get() = 0

    override fun cleanCache() {
        tabs = null
    }

    private fun tab(textKey: String, url: String) = DataTab().apply {
        text = getStr(textKey)
        this.url = url
    }
}
