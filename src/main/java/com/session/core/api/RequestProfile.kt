package com.session.core.api

import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.data.DataResultProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.utils.Tests
import com.session.core.utils.UserHelper
import com.garraria.AppResources
import com.garraria.Logger
import com.garraria.updater.EMethod
import com.garraria.updater.Params
import com.garraria.updater.Request

/**
 * Profile request with a cache of type 1. With no arguments it fetches the profile; with two it
 * checks an email and password; with any other count it updates the profile.
 */
object RequestProfile : Request<DataResultProfile>(DataResultProfile::class.java, "Profile") {
    /** Флаг проверки аккаунта компании с company_id=5 (true - проверка включена).
     *
     * Суть: если среди аккаунтов есть аккаунт компании с company_id=5, а профиль привязан к другому аккаунту, то надо переключить на него и принудительно запросить заново профиль.
     * Условия: только клиент, запрос прошёл нормально.
     * */
    @JvmField
    val checkCompany5Account = true

    private val PostChangeAccount by lazy {
        SimpleRequestDynamic("RequestPostChangeAccount", "users/changeAccount/%0", method = EMethod.Post)
    }
    /**
     * The language goes in index 6 and the status in index 8, matching the positions that sendSync
     * reads for "language" and "profileStatus".
     */
    fun ArgsLang(lang: Int?): Array<Any?> = Args(null, null, null, null, null, null, lang, null, null)
    fun ArgsStatus(status: String): Array<Any?> = Args(null, null, null, null, null, null, null, null, status)

    fun hasMemberId() = getCacheData()?.member_id != null
    fun isDebug() = hasCache() && getCacheData()?.surname != null && getCacheData()?.surname == "Debug"

    /**
     * Only a code_raw of exactly 200 counts as success; a null code fails.
     */
    override fun isSuccess(result: RequestResponse<DataResultProfile>) = result.data.code_raw != null && result.data.code_raw == 200
    override fun getCacheType() = 1

    override fun onSave(r: RequestResponse<DataResultProfile>) {
        // The base save runs first, and then the current user is checked against the saved
        // profile.
        super.onSave(r)
        //проверяем текущего пользователя по полученному профилю
        UserHelper.checkCurrentUser(r.data)
    }
    override fun onSuccess(result: RequestResponse<DataResultProfile>) {
        super.onSuccess(result)
        //передаём язык приложения из профиля
        BaseApp.current.setLanguage(result.data)
    }

    //флаг первого запроса для теста Tests.ProfileFirstError
    private var firstRequest = true


    //синхронный запрос профиля
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultProfile? {
        var result: DataResultProfile

        // The token is captured before any network call and compared at the end. If it changed
        // meanwhile, the result is marked failed.
        val token = Core.Token.get()//запоминаем токен, чтобы затем проверить, что во время выполнения запроса он не поменялся
        val baseUrl = CoreConst.Domain() + "users"
        val refreshTokenUrl = CoreConst.Domain() + "users/check/email"

        if (args.isNotEmpty()) {
            // Exactly two arguments means an email and password check. Both 403 and any other
            // non-OK code get the same generic error text.
            result = if (args.size == 2) {
                //если два аргумента то это проверка email и пароля
                val p = Params.create().set("email", args[0]).set("password", args[1])
                RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, refreshTokenUrl, EMethod.Post, p, true, null, null, Core.Token.get(), true)
                    .also {
                        if (it.code_raw == 403) {
                            it.error = AppResources.getStr("error")
                        } else if (!it.isHttpOk()) {
                            it.error = AppResources.getStr("error")
                        }
                    }
            } else {
                //иначе обновление данных профиля
                try {
                    // The nine positional arguments map in order to name, surname, birthDate,
                    // city, gender, photo, language, email and profileStatus. Missing positions
                    // are sent as null.
                    val body = json()
                        .obj("user")
                        .set("name", args.getOrNull(0))
                        .set("surname", args.getOrNull(1))
                        .set("birthDate", args.getOrNull(2))
                        .set("city", args.getOrNull(3))
                        .set("gender", args.getOrNull(4))
                        .set("photo", args.getOrNull(5))
                        .set("language", args.getOrNull(6))
                        .set("email", args.getOrNull(7))
                        .set("profileStatus", args.getOrNull(8))
                        .toString()
                    RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Put, body, true, null, null, Core.Token.get(), true)
                } catch (e: Exception) {
                    // Any exception while building or loading the update becomes code 600 carrying
                    // the exception message.
                    DataResultProfile().apply {
                        code_raw = 600
                        error = e.message
                        Logger.send(e)
                    }
                }
            }
        } else {
            //если нет аргументов это простое получение профиля
            result = RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Get, null, true, null, null, Core.Token.get(), true)
        }

        // A member_id with no accounts is treated as a broken response.
        if (result.member_id != null) {
            //если есть member_id, но нет аккаунтов, то считаем ответ ошибочным
            if (result.accounts.isNullOrEmpty()) {
                result.code_raw = 600
                result.error = getStr("error")
            }
        }

        //только для клиента и только если запрос прошёл
        if (checkCompany5Account && result.isHttpOk() && AppType.current.isClient()) {
            // Only the first account with company_id 5 is considered. A switch happens only when
            // it has an id and belongs to a different member_id. The reloaded profile replaces the
            // result without repeating the accounts check.
            result.accounts?.firstOrNull { it.company_id == 5 }?.let { acc ->
                if (acc.id != null && acc.member_id != result.member_id) {
                    if (PostChangeAccount.SendInline(acc.id).isOk) {
                        //если удалось переключиться, заново запрашиваем профиль
                        result = RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Get, null, true, null, null, Core.Token.get(), true)
                    } else result.code_raw = 600
                }
            }
        }

        //если в ответе нет guarantor_code
        if (result.code_raw==200){
            // After an update or email check that returned 200 without guarantor_code, the full
            // profile is fetched again with GET.
            if (result.guarantor_code==null){
                //если мы обновляли данные то повторно запрашиваем профиль полностью
                if (args.isNotEmpty()) {
                    result = RequestUtil.Load(this.javaClass.simpleName, DataResultProfile::class.java, baseUrl, EMethod.Get, null, true, null, null, Core.Token.get(), true)
                }
            }
        }

        //тесты первого ответа
        if (firstRequest && Tests.ProfileFirstError)
            // Forces code 600 on the first response only, and only while the test flag is on.
            result.code_raw = 600.also { firstRequest = false }

        //тесты чеков на весь срок
        if (Tests.ChequeWholePeriod){
            // Ensures there is at least one account so that the test can set cheque_whole_period
            // to 1 on the first one.
            if (result.accounts == null) result.accounts = ArrayList()
            if (result.accounts?.isNullOrEmpty() == true) result.accounts!!.add(DataResultProfile.DataUserAccount())
            result.accounts?.getOrNull(0)?.cheque_whole_period = 1
        }

        //проверка токена на то что он не поменялся в ходе запроса
        if (token != Core.Token.get()) {
            // This check runs last, so a token change overrides every earlier outcome.
            result.code_raw = 600
        }
        return result
    }

    //метод для выполнения теста
    override fun sendTestSync(vararg args: Any?): DataResultProfile? = DataResultProfile().also { it.code_raw = 404 }
}
