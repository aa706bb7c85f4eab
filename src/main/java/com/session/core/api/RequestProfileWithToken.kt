/*
 * Loads or updates the user profile at the users endpoint with a token given by the caller instead
 * of the stored one. Args(token) gives a one-element array that sendSync turns into a GET, while
 * longer arrays become a PUT whose user object holds only the non-null fields.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.session.core.data.DataResultProfile
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestProfileWithToken : com.garraria.updater.Request<DataResultProfile>(DataResultProfile::class.java, "ProfileWithToken") {
    fun Args(token: String): Array<Any?> = Request.Args(token)
    fun hasMemberId() = hasCache() && getCacheData()?.member_id != null
    fun isDebug() = hasCache() && getCacheData()?.surname != null && getCacheData()?.surname == "Debug"

    /**
     * Success depends only on the HTTP status of the parsed response, not on the code_raw == 200
     * check that RequestProfile uses.
     */
    override fun isSuccess(result: RequestResponse<DataResultProfile>) = result.data.isHttpOk()
    override fun getCacheType() = 1

    //синхронный запрос профиля с переданным токеном
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultProfile? {
        val baseUrl = CoreConst.Domain() + "users"

        // A lone token argument means a plain GET, for example Args("t") has size 1 and builds no
        // body.
        return if (args.size > 1) {
            //подготовка тела запроса
            val requestBody = JSONObject()
            val userObject = JSONObject()
            //добавляем в объект только те данные, которые не null
            if (args[1] != null)
                // Positions are fixed: 1 name, 2 surname, 3 birthDate, 4 city, 5 gender and 6
                // photo, where city and gender must be Int and the rest String, or the cast
                // throws.
                userObject.put("name", args[1] as String)
            if (args[2] != null)
                userObject.put("surname", args[2] as String)
            if (args[3] != null)
                userObject.put("birthDate", args[3] as String)
            if (args[4] != null)
                userObject.put("city", args[4] as Int)
            if (args[5] != null)
                userObject.put("gender", args[5] as Int)
            if (args[6] != null)
                userObject.put("photo", args[6] as String)

            // Language (7) and email (8) are checked against the array size, so a seven-element
            // array leaves them out.
            if (args.size > 7 && args[7] != null)
                userObject.put("language", args[7] as Int)

            if (args.size > 8 && args[8] != null)
                userObject.put("email", args[8] as String)

            requestBody.put("user", userObject)
            // args[0] goes where RequestProfile passes Core.Token.get().
            RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Put, requestBody, true, null, null, args[0] as String, true)
        } else {
            RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Get, null, true, null, null, args[0] as String, true)
        }
    }

    //метод для выполнения теста
    override fun sendTestSync(vararg args: Any?): DataResultProfile? = DataResultProfile().also { it.code_raw = 404 }

    override fun isTest(vararg args: Any?) = false

}
