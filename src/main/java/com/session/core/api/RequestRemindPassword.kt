/*
 * Sends a POST to users/remind with member_id, email and phone from argument positions 0 to 2, and
 * the one-argument Args fills only member_id, so getOrNull gives null for the other two.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.EMethod
import com.garraria.updater.Params

object RequestRemindPassword : RequestDynamic() {
    fun Args(session: String?): Array<Any?> = arrayOf(session)
    fun Args(ident: String?, email: String?, phone: String?): Array<Any?> = arrayOf(ident, email, phone)

    override fun getContainer(vararg args: Any?): Any? = Params.create()
        .set("member_id", args.getOrNull(0))
        .set("email", args.getOrNull(1))
        .set("phone", args.getOrNull(2))

    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "users/remind"
    override fun getMethod(vararg args: Any?) = EMethod.Post
}
