package com.session.api

import com.session.core.interfaces.ISimApi

/** No request of this group is called by the app. */
class SimApi : ISimApi
