/*
 * Tunnel over personal store data that is active only while the cached company role id is 1: it
 * opens loyalty settings for a store still lacking them, and it validates once none remain.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.Tests
import com.session.registration.api.RegApi
import com.session.registration.ui.UIScreenLoyaltySettings
import com.garraria.updater.DataResultDynamic

internal class LoyaltySettingsTunnel : IUserDataTunnel<DataResultDynamic>(
    api.personalStoreApi.getPersonalStore,
) {
    override val isActive: Boolean
        get() = RegApi.getCompany.getCacheData()?.getInteger(null, "company_role", "id").let {
            it != null && it == 1
        }

    /**
     * Matches items without has_kick_loyalty_settings, where a missing flag counts as false, or
     * any item while Tests.ViewLoyaltySettings is set.
     */
    private fun searchDataWithoutLoyalty() = request.getCacheData(*args)
        .searchItem("items") { dyn, _ ->
            Tests.ViewLoyaltySettings || !dyn.getBoolean(false, "has_kick_loyalty_settings")
        }

    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        // With no match, the tunnel completes at once without showing a screen; a missing id
        // becomes 0.
        searchDataWithoutLoyalty()?.run {
            val id = getInteger(0, "id").toInt()
            val name = getString(null, "name")
            shell.resetContent(UIScreenLoyaltySettings(
                context,
                id,
                name,
                completion,
            ))
        } ?: completion()
    }

    override fun validateData(data: DataResultDynamic): Boolean =
        searchDataWithoutLoyalty() == null
}
