package com.session.api

import com.session.core.interfaces.IInviteApi

/** No request of this group is called by the app. */
class InviteApi : IInviteApi
