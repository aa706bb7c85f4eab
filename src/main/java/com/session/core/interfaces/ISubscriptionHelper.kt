package com.session.core.interfaces

/**
 * Dialogs about the user's paid subscription.
 */
interface ISubscriptionHelper {
    /**
     * Tells that the action needs a subscription and offers one.
     */
    fun dialogNoSubscription()

    /**
     * Tells that the subscription has no sessions left for [type].
     */
    fun dialogNoSessions(type: EType)

    /**
     * What the subscription's sessions are spent on.
     */
    enum class EType {
        Recommendation
    }
}
