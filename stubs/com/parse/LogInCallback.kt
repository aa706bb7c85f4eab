// Stand-in for Parse's LogInCallback: receives the logged-in user, or why logging in failed.
package com.parse

fun interface LogInCallback {
    fun done(user: ParseUser?, e: ParseException?)
}
