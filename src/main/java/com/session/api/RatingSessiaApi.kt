package com.session.api

import com.session.core.interfaces.IRatingSessiaApi

/** No request of this group is called by the app. */
class RatingSessiaApi : IRatingSessiaApi
