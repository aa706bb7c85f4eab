package com.session.core.interfaces;

import androidx.annotation.Nullable;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Stores on the map.
 */
public interface IMarketplaceApi {
    SimpleRequestDynamic getGetMarkers();

    /**
     * The stores nearest to a point (see argsGetNearestMarketplace).
     */
    SimpleRequestDynamic getGetNearestMarketplace();

    Object[] argsGetNearestMarketplace(double latitude, double longitude, @Nullable Integer categoryId, @Nullable Boolean isGift);
}
