package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.ISocialApi
import com.garraria.updater.EMethod

class SocialApi : ISocialApi {
    /** Asks a user (arg: user id) to be friends. */
    private val sendAddRequest = lazy {
        SimpleRequestDynamic("SocialApi_SendAddRequest", "friends/requests/%0", method = EMethod.Post, isRelevantGroup = false)
    }
    override fun getSendAddRequest(): SimpleRequestDynamic = sendAddRequest.value

    /** Accepts the friend request of a user (arg: user id). */
    private val acceptRequest = lazy {
        SimpleRequestDynamic("SocialApi_AcceptRequest", "friends/requests/%0/accept", method = EMethod.Post, isRelevantGroup = false)
    }
    override fun getAcceptRequest(): SimpleRequestDynamic = acceptRequest.value

    private val acceptAllRequests = lazy {
        SimpleRequestDynamic("SocialApi_AcceptAllRequests", "friends/requests/accept-all", method = EMethod.Post, isRelevantGroup = false)
    }
    override fun getAcceptAllRequests(): SimpleRequestDynamic = acceptAllRequests.value

    private val deleteUserSubscribe = lazy {
        SimpleRequestDynamic("SocialApi_DeleteUserSubscribe", "subscribes/%0", method = EMethod.Delete, isRelevantGroup = false)
    }
    override fun getDeleteUserSubscribe(): SimpleRequestDynamic = deleteUserSubscribe.value

    /** The mutual friends of several users (arg: their ids joined by commas), in "items". */
    private val mutualFriendForService = lazy {
        SimpleRequestDynamic("SocialApi_MutualFriendForService", "friends/mutual-friends?users=%0", isRelevantGroup = false)
    }
    override fun getMutualFriendForService(): SimpleRequestDynamic = mutualFriendForService.value

    /** The typed text (arg) is sent as "query"; the answer lists addresses in "marker_list". */
    private val postMarketplaceMapGeocode = lazy {
        SimpleRequestDynamic(
            "SocialApi_PostMarketplaceMapGeocode", "marketplace/map/geocode", method = EMethod.Post,
            contentTemplate = json().set("query", "%0"), isRelevantGroup = false
        )
    }
    override fun getPostMarketplaceMapGeocode(): SimpleRequestDynamic = postMarketplaceMapGeocode.value
}
