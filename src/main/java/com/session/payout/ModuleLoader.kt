/*
 * Plugs the payout feature in as the IPayoutHelper and routes payout URLs by app type. Non-client
 * apps get the business method pattern, while client apps send /payout, /payout/%d and
 * /payout/history to openPayout. searchUrlOpen applies the same split when matching a URL
 * directly. The companion persists the selected currency. checkCurrency re-derives it from cached
 * profile, country and currency data, and getSelectedCurrency runs that only when nothing is
 * stored.
 */
package com.session.payout

import androidx.annotation.Keep

import com.session.core.AppType
import com.session.core.Urls
import com.session.core.api.CoreApi
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.getIntArg0
import com.session.core.getIntArg1
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IPayoutHelper
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.INavShell
import com.session.core.utils.Language
import com.session.payout.ui.method.UIScreenPayoutBusinessMethod
import com.session.payout.ui.method.UIScreenPayoutMethod
import com.session.payout.ui.v3.UIScreenPayoutV3
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic

/**
 * Keeps the class from being removed or renamed at shrink time, which matters because openPayout
 * is reached by name.
 */
@Keep
class ModuleLoader : ICoreModuleLoader(), IPayoutHelper {
    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IPayoutHelper", this)
        if (!AppType.current.isClient()) {
            Urls.registerUrl("/payout/business/%d/%d", "com.session.payout.ui.method.UIScreenPayoutBusinessMethod")
        } else {
            Urls.registerUrlToMethod("/payout", this, "openPayout")
            Urls.registerUrlToMethod("/payout/%d", this, "openPayout")
            Urls.registerUrlToMethod("/payout/history", this, "openPayout")
        }
    }

    // Called by name for the URLs registered through registerUrlToMethod
    private fun openPayout(nav: INavShell, id: Int?) {
        // Only an explicit false shows the no-subscription dialog and stops. A missing billing
        // helper gives null, which falls through and opens the screen.
        if (Helpers.get(IBillingHelper::class.java)?.hasSubscription() == false) {
            Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSubscription()
            return
        }

        // A null id, which is also what /payout/history gives, shows the V3 overview. An id opens
        // the method screen for it.
        if (id != null) {
            nav.addContent(UIScreenPayoutMethod(nav.context, id))
        } else {
            nav.addContent(UIScreenPayoutV3(nav.context))
        }
    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        return if (!AppType.current.isClient()) {
            // Returns false when the URL does not fit the two-number business pattern.
            val param = Urls.getArgsByUrlAndPattern(url, "/payout/business/%d/%d")
                ?: return false
            shell.addContent(UIScreenPayoutBusinessMethod(shell.context, param.getIntArg0(), param.getIntArg1()))
            true
        } else {
            // The exact paths are checked first, because they carry no number for the /payout/%d
            // pattern.
            if (url == "/payout" || url == "/payout/history") {
                openPayout(shell, null)
                return true
            }

            val param = Urls.getArgsByUrlAndPattern(url, "/payout/%d")
                ?: return false
            openPayout(shell, param.getIntArg0())
            true
        }
    }

    override fun getRequestPayoutOptionsV2(): SimpleRequestDynamic = api.payoutApi.getPayoutOptions()

    override fun clearUserCache(excludeList: ArrayList<String>, isAdminMode: Boolean) {
        if (!isAdminMode) {
            // The currency file is added to the caller's exclusion list only outside admin mode.
            excludeList.add(currencyDataStorage.fileSettingName)
        }
    }

    override val name: String get() = "Payout"

    companion object {
        private const val currencyDataStorageName = "UIScreenPayoutV3CurrencyDC_v2"
        /**
         * Saved values are found by this fixed name, so renaming it loses the stored currency.
         */
        private val currencyDataStorage =
            SettingHelper.Storage<DataResultDynamic.DataItemDynamic?>(currencyDataStorageName)

        /**
         * Each read goes to storage and each write saves at once.
         */
        var currencyData: DataResultDynamic.DataItemDynamic?
            get() = currencyDataStorage.get()
            set(value) {
                currencyDataStorage.save(value)
            }

        fun checkCurrency(): Boolean {
            val profile = RequestProfile.getCacheData()?.country?.id
            val country = RequestCountries.getCacheData(Language.code())
            val currency = CoreApi.currencyDictionary.getCacheData()?.getItemsArray("id", null, false, "items", "{index}")
            // Stored currency first, then the default currency of the profile's country, then EUR
            val initValue = currencyData?.getInteger(null, "id")
                ?: country?.countries?.find { it.id == profile }?.default_currency?.currencyId
            // For example, a stored id of 5 looks up currency 5. With nothing stored but a country
            // default of 3, it looks up 3. With neither, it picks the EUR item.
            var newData = if (initValue == null) {
                currency?.find { it.getString(null, "iso") == "EUR" }
            } else {
                currency?.find { it.getInteger(null, "id") == initValue }
            }

            // If the lookup fails, for example because the dictionary is not cached, but the
            // chosen id is the stored one, the stored item is kept instead of cleared.
            if (newData == null && currencyData?.getInteger(null, "id") == initValue)
                newData = currencyData
            // The result is true when the stored item's hash code differs before and after. Null
            // before and null after gives false.
            val lastHashCode = currencyData?.hashCode()

            currencyData = newData
            return lastHashCode != newData?.hashCode()
        }
    }

    override fun getSelectedCurrency(): DataResultDynamic? {
        val data = Companion
        // The result of checkCurrency is ignored. This can still return null when no currency
        // matched.
        if (data.currencyData == null)
            data.checkCurrency()
        return data.currencyData
    }
}
