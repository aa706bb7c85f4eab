/*
 * Posts a phone number and phone id as parameters to the users/callSmsCode endpoint. Args packs
 * both values, and getContainer reads them back by position.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.RequestParams

object RequestCallSmsCode : RequestDynamic() {

    /**
     * Order matters, because getContainer reads index 0 as the phone number and index 1 as the
     * phone id, casting each to String.
     */
    fun Args(phone_number: String, phone_id: String): Array<Any> = Request.Args(phone_number, phone_id)

    override fun getUrl(vararg args: Any) = CoreConst.Domain() + "users/callSmsCode"

    override fun getMethod(vararg args: Any) = EMethod.Post

    override fun getContainer(vararg args: Any) = RequestParams.create()
            .set("phone_number", args[0] as String)
            .set("phone_id", args[1] as String)
            .toString()

}
