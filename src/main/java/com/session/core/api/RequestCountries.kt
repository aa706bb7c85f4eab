/*
 * Loads the country list for a language code passed as the first argument and offers a filterable
 * selection dialog. showFilteredDialog opens the dialog and feeds it a list built from the cached
 * response for the current language, with the profile's country placed first. A tapped country
 * hides the dialog and is passed to onSelect.
 */
package com.session.core.api

import android.content.Context
import com.session.core.CoreConst
import com.session.core.data.DataCountries
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getStr
import com.session.core.utils.Language
import com.garraria.Dimens
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestCountries : BaseRequestCountries("Countries"), IListRequest {

    override fun getUrl(vararg args: Any) = CoreConst.Domain() + "directory/countries?version=v2&lang=${args[0]}"

    fun showFilteredDialog(context: Context, onSelect: (DataCountries.DataCountry) -> Unit) {
        val lang = Language.code()
        val dlg = DialogRequestList(context)
        dlg.show()
        dlg.setTitle(getStr("select_country"))
        dlg.setWidthStyle(DialogWidth.Medium)
        // The user's own country is moved to the top of the list
        dlg.listView.setCustomGetListFunction { _, _ ->
            val list = getCacheData(lang)?.countries?.clone() as? ArrayList<DataCountries.DataCountry> ?: ArrayList()
            val profile = RequestProfile.getCacheData()
            val countryItem = list.firstOrNull { it.id == profile?.country?.id }
            if (countryItem != null) {
                list.remove(countryItem)
                list.add(0, countryItem)
            }
            list
        }
        // Taps on items that are not countries are ignored, and the dialog stays open.
        dlg.listView.setOnItemClick { view, pos, item ->
            val i = item as? DataCountries.DataCountry
            if (i != null) {
                dlg.hide()
                onSelect(i)
            }
        }
        // Request.Args(lang) becomes args[0] in getUrl. It is the same lang used for the cache
        // lookup above, so the request and the cached list match.
        dlg.setDataFiltered(this, Request.Args(lang), Dimens.d400, true, null)
    }

}
