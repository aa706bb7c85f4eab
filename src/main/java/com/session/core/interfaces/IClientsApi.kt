package com.session.core.interfaces

/**
 * A group of the platform's API requests (IApiHelper.clientsApi).
 */
interface IClientsApi
