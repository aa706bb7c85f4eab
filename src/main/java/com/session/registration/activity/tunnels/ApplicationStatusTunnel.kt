/*
 * Tunnel over RegApi.getCompany data: the company payload drives the reload check and validation,
 * and entering the tunnel shows the application status screen.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.registration.api.RegApi
import com.session.registration.ui.UIScreenApplicationStatus
import com.garraria.updater.DataResultDynamic

internal class ApplicationStatusTunnel : IUserDataTunnel<DataResultDynamic>(
    RegApi.getCompany,
    isStopIfValidate = true,
) {
    /**
     * Asks for a reload of all tunnels when the company has no top-level id.
     */
    override fun isNeedReloadAllTunnels(data: DataResultDynamic): Boolean =
        data.getInteger(null, "id") == null

    override fun validateData(data: DataResultDynamic): Boolean {
        // Passes when company_role.id is absent or is not 4; for example, role 3 passes and role 4
        // fails.
        return data.getInteger(null, "company_role", "id").let {
            it == null || it != 4
        }
    }

    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        shell.resetContent(UIScreenApplicationStatus(context, completion))
    }
}
