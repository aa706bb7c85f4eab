/*
 * Tunnel over the RequestTags request, with isStopIfValidate off, that adds nothing beyond the
 * base class.
 */
package com.session.registration.activity.tunnels

import com.session.core.api.RequestTags
import com.session.core.utils.IUserDataTunnel
import com.garraria.updater.DataResultDynamic

internal class RequestTagsTunnel : IUserDataTunnel<DataResultDynamic>(
    RequestTags,
    isStopIfValidate = false,
)
