package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

/**
 * The user's MLM privileges.
 */
interface IMLMPrivilegesApi {
    val GetUsersMlmPrivilege: SimpleRequestDynamic
    val GetUsersMlmPrivilegeTypeSum: SimpleRequestDynamic

    /**
     * The history of one privilege type (arg: the type).
     */
    val GetUsersMlmPrivilegeHistory: SimpleRequestDynamic
}
