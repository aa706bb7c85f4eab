/*
 * Declares three authorized GET requests for the user's MLM privilege data: a list, a per-type sum
 * and a history filtered by type. None of them sends a body. The first two take no arguments, and
 * the history request takes one value that becomes the type query parameter.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMLMPrivilegesApi
import com.garraria.updater.EMethod

class MLMPrivilegesApi : IMLMPrivilegesApi {
        override val GetUsersMlmPrivilege: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilege",
            apiMethodName = "users/mlm-privilege",
            pathArgumentsCount = 0,
            isAuthorize = true,
            method = EMethod.Get,
            contentTemplate = null,
            colbaser = SimpleListColbaser()
        )
    }

        override val GetUsersMlmPrivilegeTypeSum: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilegeTypeSum",
            apiMethodName = "users/mlm-privilege/type-sum",
            pathArgumentsCount = 0,
            isAuthorize = true,
            method = EMethod.Get,
            contentTemplate = null,
            colbaser = SimpleListColbaser()
        )
    }

        /**
         * The %0 placeholder sits in the query string but still counts toward pathArgumentsCount
         * of 1. Unlike the other two requests, this one passes results through a
         * LimitOffsetListColbaser with limit 10.
         */
        override val GetUsersMlmPrivilegeHistory: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MLMPrivilegesApi_GetUsersMlmPrivilegeHistory",
            apiMethodName = "users/mlm-privilege/history?type=%0",
            isAuthorize = true,
            method = EMethod.Get,
            pathArgumentsCount = 1,
            contentTemplate = null,
            colbaser = LimitOffsetListColbaser(limit = 10)
        )
    }
}
