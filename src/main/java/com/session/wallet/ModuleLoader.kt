/*
 * Registers the wallet screens for their URL paths when the module loads and persists the user's
 * selected currency item. checkCurrency resolves that currency from cached data: first the stored
 * item's id, else the default currency of the profile's country as found in the country list for
 * the current language, else EUR. It then takes the matching item from the cached currency
 * dictionary, saves it and reports whether it differs from what was stored.
 */
package com.session.wallet

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.api.CoreApi
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.utils.Language
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic

@Keep
class ModuleLoader : ICoreModuleLoader() {

    override val name: String = "Wallet"

    override fun onLoad() {
        super.onLoad()

        Urls.registerUrl("/business/wallet/history", "com.session.wallet.ui.UIScreenBusinessWallet")
        Urls.registerUrl("/business/wallet/transfer", "com.session.wallet.ui.UIScreenBusinessWalletTransfer")
        // Paths with %d take numeric segments, and the transfer screen serves both the plain path
        // and the one carrying ids.
        Urls.registerUrl("/business/wallet/%d/transfer/%d", "com.session.wallet.ui.UIScreenBusinessWalletTransfer")
        Urls.registerUrl("/business/transaction/details/%d", "com.session.wallet.ui.UIScreenBusinessTransactionDetails")
    }

    companion object {

        private const val currencyDataStorageName: String =
            "UIScreenPayoutV3CurrencyDC_v2"

        private val currencyDataStorage =
            SettingHelper.Storage<DataResultDynamic.DataItemDynamic>(
                currencyDataStorageName)

        /**
         * Every read and write goes straight through the storage; nothing is held in memory here.
         */
        var currencyData: DataResultDynamic.DataItemDynamic?
            get() {
                return currencyDataStorage.get()
            }
            set(value) {
                currencyDataStorage.save(value)
            }

        /**
         * For example, with nothing stored and a profile country whose default_currency has
         * currencyId 3, the dictionary item with id 3 is saved, and true is returned because the
         * stored value was null.
         */
        fun checkCurrency(): Boolean {

            // первоначально получаем страну пользователя из профиля

            val profile  = RequestProfile.cacheData
            val country  = profile?.country
            val idcountry = country?.id

            // чтобы получить текущий cc country по идентификатору

            val dcountry = RequestCountries
                .getCacheData(Language.code())

             val currencies: DataResultDynamic? = CoreApi.currencyDictionary.cacheData
             // Items are matched below by their "id" and "iso" fields; with no cached dictionary
             // this is null and no item is found.
             val dataCurrencies: List<DataResultDynamic.DataItemDynamic>? = currencies?.getItemsArray("id", null, false, "items", "{index}")

            // валюта из сохранённых данных, иначе валюта страны по умолчанию
            var currencyId: Int? =
                currencyData?.getInteger(null, "id")

            if (currencyId == null) {
                val countries = dcountry?.countries
                val country   = countries?.firstOrNull { it.id == idcountry }
                currencyId = country?.default_currency?.currencyId
            }

            // With no id at all EUR is the fallback; otherwise the item whose "id" equals
            // currencyId is taken.
            var defCurrency = if (currencyId == null) {
                dataCurrencies?.firstOrNull {
                    it.getString(null, "iso") == "EUR"
                }
            }
            else {
                dataCurrencies?.firstOrNull {
                    it.getInteger(null, "id") == currencyId
                }
            }

            // If the dictionary has no such item, the stored one is kept when its id still equals
            // currencyId.
            if (defCurrency == null) {
                val latest = currencyData
                if (latest?.getInteger(null, "id") == currencyId) {
                    defCurrency = latest
                }
            }

            // Hash codes are compared before the overwrite, so a change from a stored item to null
            // also counts as different, and null is then saved.
            val result =
                (currencyData?.hashCode() != defCurrency?.hashCode())

            currencyData = defCurrency

            return result
        }
    }
}
