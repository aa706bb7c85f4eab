/*
 * Tunnel over the profile request, with isStopIfValidate off, that shows the profile screen and
 * validates once surname, name and guarantor_code are all set.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.api.RequestProfile
import com.session.core.data.DataResultProfile
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.Tests
import com.session.registration.ui.UIScreenProfile

internal class ProfileTunnel : IUserDataTunnel<DataResultProfile>(
    RequestProfile,
    isStopIfValidate = false,
) {
    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        shell.resetContent(UIScreenProfile(
            context,
            null,
            completion,
        ))
    }

    override fun validateData(data: DataResultProfile): Boolean =
        !Tests.ViewProfileEdit &&
            data.surname != null &&
            data.name != null &&
            data.guarantor_code != null
}
