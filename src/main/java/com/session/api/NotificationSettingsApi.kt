package com.session.api

import com.session.core.interfaces.INotificationSettingsApi

/** No request of this group is called by the app. */
class NotificationSettingsApi : INotificationSettingsApi
