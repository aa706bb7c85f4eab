/*
 * Exposes three request objects as read-only properties that an implementation supplies.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IDictionaryApi {

    val getDirectoryAuthorizationMethods: SimpleRequestDynamic
    val marketPlaceCategories: SimpleRequestDynamic
    val ratingSessiaRanks: SimpleRequestDynamic

}
