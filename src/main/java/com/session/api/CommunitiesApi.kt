/*
 * Holds the community requests, each built by Kotlin lazy on first use and then reused, and the
 * getters only return those single instances. The profile and likes requests take an id for %0 in
 * their paths. The settings POST builds its JSON body in code from args[0] instead of from a
 * content template.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICommunitiesApi
import com.garraria.updater.EMethod
import org.json.JSONArray
import org.json.JSONObject

class CommunitiesApi : ICommunitiesApi {
    private val communityProfile = lazy {
        SimpleRequestDynamic("CommunitiesApi_CommunityProfile", "communities/%0", pathArgumentsCount = 1)
    }
    override fun getCommunityProfile(): SimpleRequestDynamic = communityProfile.value

    private val communitySettings = lazy {
        SimpleRequestDynamic("CommunitiesApi_CommunitySettings", "communities/settings")
    }
    override fun getCommunitySettings(): SimpleRequestDynamic = communitySettings.value

    /** args[0]: the list of DataSelectedCommunity, sent as {"communities": [...]}. */
    private val communitySettingsPost = lazy {
        object : SimpleRequestDynamic("CommunitiesApi_CommunitySettingsPost", "communities/settings", method = EMethod.Post, isRelevantGroup = false) {
            /**
             * A missing or non-list args[0] sends an empty communities array, and other item types
             * are dropped, so a list of two DataSelectedCommunity and one String sends two
             * objects.
             */
            override fun getContainer(vararg args: Any?): Any? = JSONObject().put("communities", JSONArray().apply {
                (args.getOrNull(0) as? List<*>)?.filterIsInstance<ICommunitiesApi.DataSelectedCommunity>()?.forEach {
                    put(JSONObject().put("community_id", it.community_id).put("is_subscribed", it.is_subscribed))
                }
            })
        }
    }
    override fun getCommunitySettingsPost(): SimpleRequestDynamic = communitySettingsPost.value

    private val getCommunityPostLikes = lazy {
        // The likes request passes argsCount = 1 and a LimitOffsetListColbaser where the profile
        // request passes pathArgumentsCount.
        SimpleRequestDynamic("CommunitiesApi_GetCommunityPostLikes", "posts/%0/likes", argsCount = 1, colbaser = LimitOffsetListColbaser())
    }
    override fun getGetCommunityPostLikes(): SimpleRequestDynamic = getCommunityPostLikes.value
}
