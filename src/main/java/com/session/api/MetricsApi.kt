package com.session.api

import com.session.core.interfaces.IMetricsApi

/** No request of this group is called by the app. */
class MetricsApi : IMetricsApi
