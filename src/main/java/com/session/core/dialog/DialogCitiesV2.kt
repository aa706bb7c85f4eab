/*
 * Builds a city picker over RequestCitiesV2 for one country and hands the chosen city, tagged with
 * that country id, to a callback. Picked rows arrive through callbackData: a dynamic city row is
 * parsed into DataCity, while the country row opens a country picker that starts a new dialog for
 * the chosen country. An empty list is replaced by that country row. selectWithDefaultCountry
 * starts from a given id, then the cached profile country, then a country picker.
 */
package com.session.core.dialog

import android.content.Context

import com.session.core.api.RequestCitiesV2
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.data.DataCityCountry
import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.extensions.getStr
import com.session.core.ui.UIItemDynamicCity
import com.session.core.utils.Language
import com.garraria.parser.ParserUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class DialogCitiesV2(context:Context, val countryId:Int, internal val callbackCity: (city:DataResultCities.DataCity) -> Unit)
    : DialogQueryableRequest(context, RequestCitiesV2, arrayOf(countryId), {}) {

    // Row of the current country, shown when the city list is empty so another country can be picked
    private val dataCountry: DataCountrySelector?

    init {
        setTitle(getStr("city"))
        setWidthStyle(DialogWidth.Medium)

        // Looks the country up only in the cached list for the current language; if it is absent,
        // the empty list gets no fallback row.
        dataCountry = RequestCountries.getCacheData(Language.code())?.countries?.find {
            val id = it.id
            id != null && id == countryId
        }?.let(::DataCountrySelector)

        callbackData = {
            if (it is DataResultDynamic) {
                val text = it.toString()
                // The dynamic row is turned back into text and parsed into a new DataCity; a
                // failed parse or exception yields null, and the callback is skipped.
                val data = try {
                    val result = DataResultCities.DataCity::class.java.newInstance()
                    if (ParserUtils.JSONParser.ParseText(result, text)) result else null
                }
                catch (e:Throwable){
                    e.printStackTrace()
                    null
                }
                data?.let { result ->
                    result.country = DataCityCountry().apply {
                        this.id = countryId
                    }
                    callbackCity.invoke(result)
                }
            }
            else if (it is DataCountrySelector) {
                // Picking the country row opens the filtered country picker; each choice opens a
                // fresh city dialog with the same callback.
                RequestCountries.showFilteredDialog(context) {
                    DialogCitiesV2(
                        context,
                        it.id,
                        callbackCity
                    ).show()
                }
            }
        }
    }

    companion object{

        /**
         * Runs once when the class is loaded, so dynamic rows named after RequestCitiesV2 are
         * drawn as UIItemDynamicCity before any dialog fills its list.
         */
        init {
            ListVisualizer.Register(RequestCitiesV2.name){
                UIItemDynamicCity(context = it)
            }
        }

        fun selectWithDefaultCountry(context: Context, countryId: Int? = null, callback: (city:DataResultCities.DataCity)->Unit){
            if (countryId != null){
                DialogCitiesV2(context, countryId, callback).show()
            }
            else{
                showWithDefaultCountry(context){
                    DialogCitiesV2(context, it.id, callback).show()
                }
            }
        }

        private fun showWithDefaultCountry(context: Context, l:(c: DataCountries.DataCountry) -> Unit){
            // A profile country id counts only when positive; for example an id of 0 becomes null,
            // and the country picker is shown instead.
            val countryId = RequestProfile.getCacheData()?.country?.id?.takeIf { it.toInt() > 0 }

            val country = if (countryId == null) null else RequestCountries.getCacheData(Language.code())?.countries
                ?.find { it.id == countryId }

            if (country == null){
                RequestCountries.showFilteredDialog(context, l)
            }
            else l.invoke(country)
        }
    }

    override fun onSetEmptyList() {
        super.onSetEmptyList()

        // Clears the list before showing the current country row, so the user can switch countries
        // when no cities come back.
        listView.resetData()

        if (dataCountry != null) {
            listView.setAdapter(listOf(dataCountry))
        }
    }
}
