package com.session.api

import com.session.core.interfaces.IClientsApi

/** No request of this group is called by the app. */
class ClientsApi : IClientsApi
