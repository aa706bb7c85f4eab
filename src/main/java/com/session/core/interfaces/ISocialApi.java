package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Friends and subscriptions.
 */
public interface ISocialApi {
    SimpleRequestDynamic getSendAddRequest();

    SimpleRequestDynamic getAcceptRequest();

    SimpleRequestDynamic getAcceptAllRequests();

    /**
     * Unsubscribes from a user (arg: user id).
     */
    SimpleRequestDynamic getDeleteUserSubscribe();

    SimpleRequestDynamic getMutualFriendForService();

    /**
     * Addresses found for a typed query, for a store's location.
     */
    SimpleRequestDynamic getPostMarketplaceMapGeocode();
}
