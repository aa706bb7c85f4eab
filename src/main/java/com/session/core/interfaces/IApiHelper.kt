/*
 * Groups the API client objects behind one interface, one property per service area such as
 * clients, marketplace, contacts, captcha and payouts. The Api property in IApiHelperKt resolves a
 * single registered implementation lazily, and every client is then read from that one instance.
 */
package com.session.core.interfaces

interface IApiHelper {
    val clientsApi: IClientsApi
    val marketplaceApi: IMarketplaceApi
    val socialApi: ISocialApi
    val contactsApi: IContactsApi
    val personalStoreApi: IPersonalStoreApi

    val communitiesApi: ICommunitiesApi
    val dictionaryApi: IDictionaryApi

    val userApi: IUserApi
    val companyApi: ICompanyApi

    val notificationSettingsApi: INotificationSettingsApi

    val simApi: ISimApi

    val stranaApi: IStranaApi
    val marketGiftApi: IMarketGiftApi
    val marketGiftsApi: IMarketGiftsApi
    val marketApi: IMarketApi
    val captchaApi: ICaptchaApi
    val ratingSessiaApi: IRatingSessiaApi
    val cpaApi: ICPAApi
    val moderateReceiptApi: IModerateReceiptApi
    val kicksApi: IKicksApi

    val metricsApi: IMetricsApi

    val payoutApi: IPayoutApi
    val inviteApi: IInviteApi
    val personalStorePayoutApi: IPersonalStorePayoutApi

    val mLMPrivilegesApi: IMLMPrivilegesApi
}
