package com.session.parse

import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.livequery.SubscriptionHandling

/**
 * The configs (Parse.parseConfigs) kept up to date, and who the Parse user is.
 */
object ParseConfigHelper {

    /** Loads the configs once; cheap enough to run before every log entry. */
    @JvmStatic
    fun Check() {
        if (!Parse.parseConfigs.hasCache() && !Parse.parseConfigs.hasRequest()) Parse.parseConfigs.Send()
    }

    /** Loads the configs again. */
    @JvmStatic
    fun checkConfigsStorageAndUpdates() {
        Parse.parseConfigs.Send()
    }

    /** A config row of this version changed on the server: the configs are loaded again. */
    @JvmStatic
    fun CheckChange(obj: ParseObject, event: SubscriptionHandling.Event) {
        Parse.parseConfigs.Send()
    }

    /** The Parse user the developer logged in with is an admin ("admin" set on the user). */
    @JvmStatic
    fun IsAdmin(): Boolean = ParseUser.getCurrentUser().get("admin") == true

    /** An admin, or a user marked "advanced": they see the users' logs and messages. */
    @JvmStatic
    fun IsAdvancedUser(): Boolean = IsAdmin() || ParseUser.getCurrentUser().get("advanced") == true
}
