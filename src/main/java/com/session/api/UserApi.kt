/*
 * Declares the user and profile request catalogue. Each member is a lazily built
 * SimpleRequestDynamic holding a name, a path template with positional placeholders such as %0, an
 * argument count, an HTTP method and optional paging and array settings. Callers take a request
 * from an IUserApi property and build its arguments with the matching args function, whose array
 * order fills the placeholders. The subscribers request also checks the shared
 * RequestProfile.cacheData when it decides whether to refresh counters.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IUserApi
import com.session.counters.setupAfterRequestUpdateCounters
import com.session.counters.setupNewDataFinder
import com.garraria.updater.EMethod

/**
 * Holds no mutable state of its own; every request is created on first read through by lazy and
 * the same instance is returned afterwards, so each apply block runs once.
 */
class UserApi: IUserApi {
    override val profileByMemberId: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestProfileApi_ProfileByMemberId", "profile?member_id=%0&version=v2", argsCount = 1, isRelevantGroup = true).apply {
            has404fix = true
        }
    }
    /**
     * The single element lines up with argsCount = 1 and the lone %0 placeholder in the profile
     * query.
     */
    override fun argsProfileByMemberId(memberId: String): Array<Any> = arrayOf(memberId)
    override val profile: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestProfileApi_Profile", "profile/%0?version=v2", argsCount = 1, isRelevantGroup = true).apply {
            has404fix = true
        }
    }
    override fun argsProfile(id: Int): Array<Any> = arrayOf(id)
    override val profileFriends: SimpleRequestDynamic by lazy {
        // LimitOffsetListColbaser is built with no arguments here, so it keeps its default limit,
        // unlike the explicit limits of 24, 10, 5 and 21 further down.
        SimpleRequestDynamic("RequestProfileFriendApi_Profile", "profile/%0/friends", argsCount = 1, isRelevantGroup = true, colbaser = LimitOffsetListColbaser()).apply {
            setArrayName("list", false)
            has404fix = true
        }
    }
    override fun argsProfileFriends(id: Int): Array<Any> = arrayOf(id)
    override val profileStores: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestProfileStoresApi_Profile", "profile/%0/stores", argsCount = 1, isRelevantGroup = false, colbaser = LimitOffsetListColbaser()).apply {
            setArrayName("stores", false)
            has404fix = true
        }
    }
    override fun argsProfileStores(id: Int): Array<Any> = arrayOf(id)

    override val profileSubscribers: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestProfileSubscribersApi_Profile", "profile/%0/subscribers", argsCount = 1, isRelevantGroup = true, colbaser = LimitOffsetListColbaser()).apply {
            has404fix = true
            // counters are only refreshed when the request is for the current user's own profile
            setupAfterRequestUpdateCounters("subscribers_count"){
                // True only when the requested id equals the cached profile id; with no cached
                // profile the left side is null and never equals the Int id, so the lambda returns
                // false.
                RequestProfile.cacheData?.id == it.args[0] as? Int
            }
            setupNewDataFinder(
                {
                    // Yields the counter key for the own profile and null for anyone else, using
                    // the same id check as the counter lambda above.
                    if (RequestProfile.cacheData?.id == it.args[0] as? Int) "subscribers_count"
                    else null
                }
            )
        }
    }
    override fun argsProfileSubscribers(id: Int): Array<Any> = arrayOf(id)

    override val profileSubscribes: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestProfileSubscribesApi_Profile", "profile/%0/subscribes", argsCount = 1, isRelevantGroup = true, colbaser = LimitOffsetListColbaser()).apply {
            has404fix = true
        }
    }
    override fun argsProfileSubscribes(id: Int): Array<Any> = arrayOf(id)

    override val getUsersProfileStatusesList: SimpleRequestDynamic by lazy {
        // The path has no placeholder, so argsCount is 0; the colbaser is given a limit of 24.
        SimpleRequestDynamic("UserApi_GetUsersProfileStatusesList", "users/profileStatusesList", argsCount = 0, isRelevantGroup = true, method = EMethod.Get, obj_struct = null, colbaser = LimitOffsetListColbaser(limit = 24)).apply {
            setArrayName("list", false)
        }
    }

    override val searchByStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestUserSearchByStore", "users/friends/search/by-store/%0", argsCount = 1, colbaser = LimitOffsetListColbaser(limit = 10)).apply {
            setArrayName("users", false)
            noDataStringKey = "friends_not_found"
        }
    }
    override val searchByStoreCounter: SimpleRequestDynamic by lazy {
        // Uses the same path as searchByStore with with_count=1 appended and a smaller limit of 5,
        // and passes isRelevantGroup = true, which searchByStore leaves at its default.
        SimpleRequestDynamic("RequestUserSearchByStoreCounter", "users/friends/search/by-store/%0?with_count=1", argsCount = 1, isRelevantGroup = true, colbaser = LimitOffsetListColbaser(limit = 5)).apply {
            setArrayName("users", false)
        }
    }
    override val friendsSearch: SimpleRequestDynamic by lazy {
        // The path has no placeholder, so the single argument fills obj_struct "%0" for the POST
        // body; results are read under the results key with a limit of 21.
        SimpleRequestDynamic("FriendsApiSearchUser", "users/friends/search", argsCount = 1, isRelevantGroup = false, method = EMethod.Post, obj_struct = "%0", colbaser = LimitOffsetListColbaser(limit = 21)).apply {
            setArrayName("results", false)
            noDataStringKey = "friends_not_found"
        }
    }

    override val menuCounts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMenuCounts", "users/menu-counts")
    }
    override val menuCountsDetail: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMenuCountsDetail", "users/menu-counts/%0", argsCount = 1)
    }
    override val rating: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestRating", "users/rating", isRelevantGroup = true).apply {
            setArrayName("rating", true)
        }
    }
    override val ratingHistory: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestRatingHistoryForPopup", "users/rating_history?version=v2", isRelevantGroup = true).apply {
            setArrayName("items", true)
        }
    }
    override val postReferal: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMarketReferal", "users/referral/%0", method = EMethod.Post)
    }

    override val userSearch: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestUserSearch", "users/search?id=%0&phone=%1&qr=%2")
    }

    /**
     * Returns Array<Any?> so any of id, phone or qr may be null; the order must stay id, phone, qr
     * to match %0, %1 and %2 in userSearch.
     */
    override fun ArgsUserSearch(id: String?, phone: String?, qr: String?): Array<Any?> = arrayOf(id, phone, qr)

    override val deleteProfileStatus: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestDeleteProfileStatus", "users/deleteProfileStatus",method = EMethod.Delete)
    }

    override val getUsersSettings: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("UserApi_GetUsersSettings", "users/settings/%0", argsCount = 1, isRelevantGroup = false, method = EMethod.Get).apply {
            has404fix = true
        }
    }

    override val getUsersMenuCountsCalendarPosts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("UserApi_GetUsersMenuCountsCalendarPosts", "users/menu-counts/calendar_posts_count/group_by_date", argsCount = 0, isRelevantGroup = false, method = EMethod.Get)
    }

    override val deleteUsersMenuCountsAll: SimpleRequestDynamic by lazy {
        // Takes no argument and targets the whole delete path; deleteUsersMenuCounts below adds
        // one %0 segment.
        SimpleRequestDynamic("UserApi_DeleteUsersMenuCountsAll", "users/menu-counts/delete", argsCount = 0, isRelevantGroup = false, method = EMethod.Delete)
    }

    override val deleteUsersMenuCounts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("UserApi_DeleteUsersMenuCounts", "users/menu-counts/delete/%0", argsCount = 1, isRelevantGroup = false, method = EMethod.Delete)
    }
}
