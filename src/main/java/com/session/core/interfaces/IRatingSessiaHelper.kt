package com.session.core.interfaces

/**
 * The user rating.
 */
interface IRatingSessiaHelper {
    /**
     * The list item of the user's overall rating, for the profile of the request [args], with
     * [padding] px at its sides; null when there is nothing to show.
     */
    fun getGlobalRatingTypeItem(args: Array<out Any?>, padding: Int): Any?

    /**
     * The state a rating history row is shown in.
     */
    class DataRatingHistoryState
}
