// Stand-in for Parse's ParseACL: who may read and write an object; the in-memory store serves the one process and checks no access.
package com.parse

class ParseACL() {
    private val userAccess = HashMap<ParseUser, Boolean>()
    private val roleReadAccess = HashMap<String, Boolean>()

    /** Read and write for [owner] only. */
    constructor(owner: ParseUser) : this() {
        userAccess[owner] = true
    }

    var publicReadAccess = false

    fun setRoleReadAccess(roleName: String, allowed: Boolean) {
        roleReadAccess[roleName] = allowed
    }
}
