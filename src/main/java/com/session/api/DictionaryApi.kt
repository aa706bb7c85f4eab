/*
 * Exposes three directory lookups as interface properties backed by Kotlin lazy, so each GET
 * request is built on its first read and the same instance is returned afterwards.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IDictionaryApi

class DictionaryApi : IDictionaryApi {
    override val getDirectoryAuthorizationMethods: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("DictionaryApi_GetDirectoryAuthorizationMethods", "directory/authorization-methods")
    }
    override val marketPlaceCategories: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("DictionaryApi_MarketPlaceCategories", "directory/marketplace-categories")
    }
    override val ratingSessiaRanks: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("DictionaryApi_RatingSessiaRanks", "directory/rating-sessia-ranks")
    }
}
