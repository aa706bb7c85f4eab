// Stand-in for Parse's ParseUser: the Parse user of this device, logged in against the "_User" rows of the in-memory store.
package com.parse

class ParseUser : ParseObject(CLASS_NAME) {

    val username: String?
        get() = getString("username")

    companion object {
        internal const val CLASS_NAME = "_User"

        @Volatile
        private var current: ParseUser? = null

        /** The logged-in user; before a log-in, an anonymous user of this device, as the SDK gives with automatic users. */
        @JvmStatic
        fun getCurrentUser(): ParseUser = current ?: synchronized(this) { current ?: ParseUser().also { current = it } }

        /** Logs in the stored user whose "username" and "password" fields match, and tells [callback] on the main thread. */
        @JvmStatic
        fun logInInBackground(username: String, password: String, callback: LogInCallback?) {
            val user = ParseStore.find(
                ParseQuery<ParseUser>(CLASS_NAME).whereEqualTo("username", username).whereEqualTo("password", password)
            ).firstOrNull()
            if (user != null) current = user
            val error = if (user == null) ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.") else null
            callback?.let { ParseStore.onMain { it.done(user, error) } }
        }
    }
}
