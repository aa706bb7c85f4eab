package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

import java.io.Serializable;

/**
 * Communities: their profiles, likes and the user's subscriptions.
 */
public interface ICommunitiesApi {
    /**
     * A community (arg: community id).
     */
    SimpleRequestDynamic getCommunityProfile();

    /**
     * The communities the user may subscribe to, with their "subscribe" state.
     */
    SimpleRequestDynamic getCommunitySettings();

    /**
     * Saves subscriptions (arg: a list of DataSelectedCommunity).
     */
    SimpleRequestDynamic getCommunitySettingsPost();

    /**
     * The likes of a community post (arg: post id).
     */
    SimpleRequestDynamic getGetCommunityPostLikes();

    /**
     * One community's subscription state, as sent to the server.
     */
    class DataSelectedCommunity implements Serializable {
        public final int community_id;
        public final boolean is_subscribed;

        public DataSelectedCommunity(int community_id, boolean is_subscribed) {
            this.community_id = community_id;
            this.is_subscribed = is_subscribed;
        }
    }
}
