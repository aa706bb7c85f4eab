/*
 * Lists the user requests of the API, each a SimpleRequestDynamic property. Several properties sit
 * next to a function whose name adds args to theirs. Those functions take typed values and return
 * the array of arguments that goes with the request.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

/**
 * Users: profiles, friends and subscriptions, counters, rating and search.
 */
interface IUserApi {
    val profileByMemberId: SimpleRequestDynamic
    /**
     * Takes the member id as a String, while the other profile args functions take an Int id.
     */
    fun argsProfileByMemberId(memberId: String): Array<Any>

    val profile: SimpleRequestDynamic
    fun argsProfile(id: Int): Array<Any>

    val profileFriends: SimpleRequestDynamic
    fun argsProfileFriends(id: Int): Array<Any>

    val profileStores: SimpleRequestDynamic
    fun argsProfileStores(id: Int): Array<Any>

    val profileSubscribers: SimpleRequestDynamic
    fun argsProfileSubscribers(id: Int): Array<Any>

    val profileSubscribes: SimpleRequestDynamic
    fun argsProfileSubscribes(id: Int): Array<Any>

    val getUsersProfileStatusesList: SimpleRequestDynamic

    val searchByStore: SimpleRequestDynamic
    val searchByStoreCounter: SimpleRequestDynamic
    val friendsSearch: SimpleRequestDynamic

    val menuCounts: SimpleRequestDynamic
    val menuCountsDetail: SimpleRequestDynamic

    val rating: SimpleRequestDynamic
    val ratingHistory: SimpleRequestDynamic

    /**
     * Reports a referral (arg: the referring member id).
     */
    val postReferal: SimpleRequestDynamic

    val userSearch: SimpleRequestDynamic
    /**
     * Its array may hold nulls, since the id, phone and QR values are each nullable.
     */
    fun ArgsUserSearch(id: String?, phone: String?, qr: String?): Array<Any?>

    val deleteProfileStatus: SimpleRequestDynamic

    val getUsersSettings: SimpleRequestDynamic

    val getUsersMenuCountsCalendarPosts: SimpleRequestDynamic
    val deleteUsersMenuCountsAll: SimpleRequestDynamic
    val deleteUsersMenuCounts: SimpleRequestDynamic
}
