/*
 * Serves the platform's request groups through IApiHelper. Each property creates its group on the
 * first read and returns that same instance on every later read. Kotlin's default lazy is
 * synchronized, so first reads from several threads still share one instance. Reading a property
 * builds no request template yet, because each group also delays its own templates until their
 * getters are called.
 */
package com.session.api

import com.session.core.interfaces.IApiHelper
import com.session.core.interfaces.ICaptchaApi
import com.session.core.interfaces.IClientsApi
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.ICompanyApi
import com.session.core.interfaces.IContactsApi
import com.session.core.interfaces.ICPAApi
import com.session.core.interfaces.IDictionaryApi
import com.session.core.interfaces.IInviteApi
import com.session.core.interfaces.IKicksApi
import com.session.core.interfaces.IMarketApi
import com.session.core.interfaces.IMarketGiftApi
import com.session.core.interfaces.IMarketGiftsApi
import com.session.core.interfaces.IMarketplaceApi
import com.session.core.interfaces.IMetricsApi
import com.session.core.interfaces.IMLMPrivilegesApi
import com.session.core.interfaces.IModerateReceiptApi
import com.session.core.interfaces.INotificationSettingsApi
import com.session.core.interfaces.IPayoutApi
import com.session.core.interfaces.IPersonalStoreApi
import com.session.core.interfaces.IPersonalStorePayoutApi
import com.session.core.interfaces.IRatingSessiaApi
import com.session.core.interfaces.ISimApi
import com.session.core.interfaces.ISocialApi
import com.session.core.interfaces.IStranaApi
import com.session.core.interfaces.IUserApi
import com.garraria.modules.IModuleLoader

/**
 * The platform's API: one instance of each request group, made on first use. Found as the
 * IApiHelper (core's Api) once the manifest names this module.
 */
class ModuleLoader : IModuleLoader(), IApiHelper {
    /**
     * This is the name the loader reports for itself as a module.
     */
    override val name: String get() = "Api"

    /**
     * Each property is typed by its core interface, so callers depend only on the interfaces and
     * not on these classes.
     */
    override val clientsApi: IClientsApi by lazy { ClientsApi() }
    override val marketplaceApi: IMarketplaceApi by lazy { MarketplaceApi() }
    override val socialApi: ISocialApi by lazy { SocialApi() }
    override val contactsApi: IContactsApi by lazy { ContactsApi() }
    override val personalStoreApi: IPersonalStoreApi by lazy { PersonalStoreApi() }

    override val communitiesApi: ICommunitiesApi by lazy { CommunitiesApi() }
    override val dictionaryApi: IDictionaryApi by lazy { DictionaryApi() }

    override val userApi: IUserApi by lazy { UserApi() }
    override val companyApi: ICompanyApi by lazy { CompanyApi() }

    override val notificationSettingsApi: INotificationSettingsApi by lazy { NotificationSettingsApi() }

    override val simApi: ISimApi by lazy { SimApi() }

    override val stranaApi: IStranaApi by lazy { StranaApi() }
    override val marketGiftApi: IMarketGiftApi by lazy { MarketGiftApi() }
    override val marketGiftsApi: IMarketGiftsApi by lazy { MarketGiftsApi() }
    override val marketApi: IMarketApi by lazy { MarketApi() }
    override val captchaApi: ICaptchaApi by lazy { CaptchaApi() }
    override val ratingSessiaApi: IRatingSessiaApi by lazy { RatingSessiaApi() }
    override val cpaApi: ICPAApi by lazy { CPAApi() }
    override val moderateReceiptApi: IModerateReceiptApi by lazy { ModerateReceiptApi() }
    override val kicksApi: IKicksApi by lazy { KicksApi() }

    /**
     * MetricsApi declares no members of its own, so this instance offers only what IMetricsApi
     * itself provides.
     */
    override val metricsApi: IMetricsApi by lazy { MetricsApi() }

    override val payoutApi: IPayoutApi by lazy { PayoutApi() }
    override val inviteApi: IInviteApi by lazy { InviteApi() }
    override val personalStorePayoutApi: IPersonalStorePayoutApi by lazy { PersonalStorePayoutApi() }

    /**
     * The property name keeps the exact spelling that the interface declares.
     */
    override val mLMPrivilegesApi: IMLMPrivilegesApi by lazy { MLMPrivilegesApi() }
}
