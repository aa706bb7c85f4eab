package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

/**
 * Gifts of stores, as users get and spend them.
 */
interface IMarketGiftsApi {
    /**
     * The gifts of a store (arg: store id).
     */
    val GetMarketStoreGifts: SimpleRequestDynamic

    /**
     * Spends a gift by its url (arg: the url).
     */
    val PostGiftsSpend: SimpleRequestDynamic

    val GetGiftsSpend: SimpleRequestDynamic

    /**
     * A gift (args: gift id, delivery cost id).
     */
    val GetGifts: SimpleRequestDynamic
}
