package com.session.api

import com.session.core.interfaces.IContactsApi

/** No request of this group is called by the app. */
class ContactsApi : IContactsApi
