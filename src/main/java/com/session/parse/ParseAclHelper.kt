package com.session.parse

import com.parse.ParseACL
import com.parse.ParseUser
import com.session.core.interfaces.EnumParseACL

/**
 * Access of the objects the app saves to Parse: the device's Parse user writes them, and the
 * admins (role "Admin") read what the user can't share.
 */
object ParseAclHelper {
    private const val ROLE_ADMIN = "Admin"

    private fun ownerAndAdmins() = ParseACL(ParseUser.getCurrentUser()).apply {
        setRoleReadAccess(ROLE_ADMIN, true)
    }

    /** A message to support: the user and the admins read it. */
    fun createSupportMessage(): ParseACL = ownerAndAdmins()

    /** The row tying this device to its member id: the user and the admins read it. */
    fun createMemberId(): ParseACL = ownerAndAdmins()

    fun create(acl: EnumParseACL): ParseACL = when (acl) {
        EnumParseACL.PublicReadUserWrite -> ParseACL(ParseUser.getCurrentUser()).apply { publicReadAccess = true }
    }
}

/** The name ParseLogHelper uses for [ParseAclHelper]. */
typealias AclFactory = ParseAclHelper

/** The ACL of an object sent through IParseHelper.sendParseObject. */
fun createACL(acl: EnumParseACL): ParseACL = ParseAclHelper.create(acl)
