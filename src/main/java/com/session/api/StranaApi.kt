package com.session.api

import com.session.core.interfaces.IStranaApi

/** No request of this group is called by the app. */
class StranaApi : IStranaApi
