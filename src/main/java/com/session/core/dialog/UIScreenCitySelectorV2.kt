/*
 * Full-screen picker for a country or, once a country is set, for one of that country's cities.
 * Every input funnels into setQueryParams: typing, tapping the cross, picking a country, a
 * location fix and the countries request callback. setQueryParams stores the query, country and
 * coordinates, refreshes the header through setCountryParams and rebuilds the list. With no
 * country, the list shows cached countries passed through CountryListFilter. With a country, it
 * loads RequestCitiesV2 with the query and coordinates. Hashes of the last parameters skip
 * repeated work, and a posted Runnable debounces city typing.
 */
package com.session.core.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.api.BaseRequestCountries
import com.session.core.api.RequestCitiesV2
import com.session.core.components.setRequest
import com.session.core.data.DataCityCountry
import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataResultCities
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemCountry
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenTopbarBackgroundOffset
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.launch

@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
internal class UIScreenCitySelectorV2(
    context: Context,
    private var countryId: Int?,
    private val canChangeCountry: Boolean,
    internal val countriesRequest: DataCountriesRequest,
    private var onSelectedCountry: ((DataCountries.DataCountry) -> Unit)?,
    private var onSelectedCity: ((DataResultCities.DataCity) -> Unit)?,
    private val closeCallback: () -> Unit
): BaseScreen(context), IScreenTopbarBackgroundOffset, IKeyboardCloserExcludeView {
    companion object {
        /**
         * Kept in the companion so coordinates from one screen seed the next instance through lon
         * and lat below.
         */
        private var lastLon: Float? = null
        private var lastLat: Float? = null
    }

    private var query: String = ""
    private var lon: Float? = lastLon
    private var lat: Float? = lastLat

    /**
     * Null when no IMapsHelper is registered; then no location-driven reload happens.
     */
    private val myLocationDeferred = Helpers.get(IMapsHelper::class.java)?.getMyLocationAsync(context)

    private val itemCountryView: UIItemCountry
    private val crossView: CrossView
    private val stateTitleView: TextView
    private val searchFieldView: UIEditor
    private val searchContainer: RelativeLayout
    private val listView: UISessionRequestRecycle

    /**
     * lastHash guards list rebuilds and lastCountryHash guards header updates; both stay null
     * until the first call, so that call always runs.
     */
    private var lastHash: Int? = null
    private var lastCountryHash: Int? = null
    /**
     * The pending list rebuild, kept so a newer call can cancel it before it runs.
     */
    private var runnable: Runnable? = null

    init {
        itemCountryView = UIItemCountry(context)
        crossView = CrossView(context).apply {
            setPadding(Dimens.d16, Dimens.d13, Dimens.d18, Dimens.d13)
            click{
                // Clears both query and country, which returns the screen to country mode at once
                // without a delay.
                setQueryParams("", null, lon, lat, false)
            }
        }
        stateTitleView = TextView(context).apply {
            PaintsSessia.SetGray(this, 15)
        }
        searchFieldView = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.BLACK)
            setDisabledLine()
            addTextWatcher {
                // Keeps the current country, so typing searches countries or cities depending on
                // the mode; only city typing is delayed.
                setQueryParams(it.toString(), countryId, lon, lat, true)
            }
        }
        searchContainer = RelativeLayout(context).apply {
            setBackgroundSafe(
                DrawableLine(
                    leftIndent = Dimens.d14,
                    bottomIndent = Dimens.d14,
                    color = 0xfff1f0f8.toInt()
                ).apply {
                    setHeightLine(Dimens.d2)
                })
            addView(itemCountryView, LPR.create(Dimens.d40).marginTop(Dimens.d5).get())
            addView(crossView, LPR.create(
                Dimens.d48,
                Dimens.d40
            ).marginTop(Dimens.d5).marginRight(Dimens.d5).right().get())
            addView(stateTitleView, LPR.createWrap().below(itemCountryView).margins(
                Dimens.d16,
                Dimens.d8
            ).get())
            addView(searchFieldView, LPR.createMW().below(stateTitleView).margins(
                Dimens.d16,
                -Dimens.d8,
                Dimens.d50,
                -Dimens.d7
            ).get())
            addView(ResourceImageLayout(context).apply {
                setResource("ic_search_white_svg", false)
                setSvgColor(0xff999999.toInt())
            }, LPR.create(Dimens.d21, Dimens.d21).right().below(stateTitleView).margins(
                0,
                Dimens.d7,
                Dimens.d16
            ).get())
        }

        listView = UISessionRequestRecycle(context).apply {
            setOnlyChangeAll(true)

            // Countries come from the request cache rather than a list call, so rows can be
            // reordered before display.
            setCustomGetListFunction { request, args->
                val items = if(request is BaseRequestCountries) {
                    (request.getCacheData(*args)?.countries?.toMutableList() ?: mutableListOf()).also { countries ->
                        // the selected country is moved to the top of the list
                        countryId?.let { id ->
                            countries.firstOrNull { it.id == id }?.also { country ->
                                countries.remove(country)
                                // For example, with countryId 7 and the list [3, 7, 9], the list
                                // becomes [7, 3, 9].
                                countries.add(0, country)
                            }
                        }
                    }
                } else {
                    request.getList(*args).onEach {
                        if(it is DataResultDynamic.DataItemDynamic) {
                            // Tags each dynamic city row with a fixed subtype string before it is
                            // shown.
                            it.subtype = "DialogCitiesSubtypeItemCityV3"
                        }
                    }
                }

                // An empty list with a cache present means a real empty result and shows the
                // no-data row; without a cache, the list stays empty.
                if(items.isEmpty() && (request as? Request<*>)?.hasCache(*args) == true) {
                    arrayListOf(DataItemNoDataFix())
                } else {
                    items
                }
            }

            setOnItemClick { recycle, data, item ->
                if(item is DataCountries.DataCountry) {
                    // needClose holds the callback when one exists; the callback then gets the
                    // country and the screen closes. Otherwise it stays null.
                    var needClose: Any? = onSelectedCountry?.also {
                        it.invoke(item)
                        closeCallback()
                    }
                    if(needClose == null) {
                        // Without a country callback, picking a country switches the screen into
                        // city search for that country.
                        setQueryParams("", item.id, lon, lat, false)
                    }
                } else if(item is DataResultDynamic) {
                    val json = item.toString()
                    val city = try {
                        // The row's string form is parsed as JSON into a fresh DataCity; a parse
                        // failure or exception gives null, and the tap is then ignored.
                        DataResultCities.DataCity::class.java.newInstance().takeIf { ParserUtils.JSONParser.ParseText(it, json) }
                    } catch(e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    if(city != null) {
                        onSelectedCity?.also {
                            // The city's country carries only the current countryId, not the full
                            // country data.
                            city.country = DataCityCountry().apply { id = countryId }
                            it.invoke(city)
                        }
                        // Closes even when onSelectedCity is null, as long as parsing succeeded.
                        closeCallback()
                    }
                }
            }
        }

        // A country callback means country mode: any preset country is dropped and city selection
        // is disabled.
        if(onSelectedCountry != null) {
            countryId = null
            onSelectedCity = null
            launch{
                // In country mode the hash ignores coordinates, so this call mostly stores the fix
                // for later city searches unless the query changed meanwhile.
                myLocationDeferred?.await()?.also {location->
                    setQueryParams(query, countryId, location.longitude.toFloat(), location.latitude.toFloat(), false)
                }
            }
        }

        setBackgroundColor(0xffffffff.toInt())
        addView(searchContainer, LPR.createMW().marginTop(Dimens.d8).get())
        val listHintView = TextView(context).apply {
            PaintsSessia.SetBlack(this, 13)
            text = "or_select_from_the_list_below".getStr()
        }
        addView(listHintView, LPR.createWrap().below(searchContainer).margins(Dimens.d16, Dimens.d3, Dimens.d10).get())
        addView(listView, LPR.create().below(listHintView).marginTop(Dimens.d6).get())

        // The block re-applies the current query, country and coordinates through setQueryParams.
        setRequest(this, countriesRequest.request, countriesRequest.args){
            setQueryParams(query, countryId, lon, lat, false)
        }.apply {
            setNeedFirstRequest(false)
            setTransparentProgress()
        }
    }

    /**
     * The title reads city when a country is set or a city callback exists; otherwise it reads
     * country.
     */
    override fun getTitle(): CharSequence = if(countryId != null || onSelectedCity != null) "city".getStr() else "country".getStr()
    override fun hasSupportButton() = false

    override fun isExcluded() = true

    private fun setCountryParams(countryId: Int?) {
        // Cache presence is part of the hash, so the header redraws once the countries cache
        // arrives even if the country is unchanged.
        val newHash = FormHashCalculator.Get(countryId, countriesRequest.request.hasCache(*countriesRequest.args))
        if(lastCountryHash != null && lastCountryHash == newHash) return
        lastCountryHash = newHash

        val countryObj = countryId?.let { id->countriesRequest.request.getCacheData(*countriesRequest.args)?.countries?.firstOrNull{ id == it.id}}
        // countryObj can only be non-null when countryId is, so this branch depends on countryId
        // alone. With an id but no cached match, the row is shown without new data.
        if(countryObj != null || countryId != null) {
            countryObj?.also{itemCountryView.setData(0, it)}
            itemCountryView.visible()
            if(canChangeCountry) crossView.visible() else crossView.gone()
        } else {
            crossView.gone()
            itemCountryView.gone()
        }
        if(countryId != null) {
            stateTitleView.text = "city".getStr()
            searchFieldView.setHint(CharsStyler.create().appendWithSize("enter_the_name_of_the_city".getStr(), 13).get())
        } else {
            stateTitleView.text = "country".getStr()
            searchFieldView.setHint(CharsStyler.create().appendWithSize("enter_the_name_of_the_country".getStr(), 13).get())
        }
    }

    private fun setQueryParams(query: String, countryId: Int?, lon: Float?, lat: Float?, dueToTextChange: Boolean) {
        // Normalising first makes " Par" and "par" produce the same hash and the same search.
        val query = query.trim().lowercase()
        // typing a city name is debounced, everything else applies at once
        val needDelay = countryId != null && dueToTextChange
        // Country mode hashes only the query, while city mode also hashes country and coordinates.
        // A new location therefore reloads cities but not countries.
        val newHash = if(countryId == null) FormHashCalculator.Get("countries", query) else FormHashCalculator.Get("cities", query, countryId, lon, lat)
        this.query = query
        this.countryId = countryId
        this.lon = lon
        this.lat = lat
        lastLon = lon
        lastLat = lat
        // Runs before the hash check, so the header can update even when the list is skipped.
        setCountryParams(countryId)
        if(lastHash != null && lastHash == newHash) return
        lastHash = newHash
        // Syncs the field only when it differs. If the text watcher fires on this, the repeated
        // call matches lastHash and returns early.
        if(searchFieldView.text.toString().trim().lowercase() != query) searchFieldView.setText(query)
        // Cancels any pending rebuild, so only the last keystroke within 500 ms triggers a city
        // request.
        runnable?.also(::removeCallbacks)
        if(countryId == null) {
            runnable = Runnable {
                listView.resetData()
                listView.setFilter(CountryListFilter(query, this))
                // The countries request is rebound only when the list holds another request, and
                // fetched only without memory cache data.
                if(listView.request != countriesRequest.request) listView.setData(countriesRequest.request, *countriesRequest.args)
                if(!countriesRequest.request.hasMemoryCacheData(*countriesRequest.args)) listView.requestUpdate()
            }
        } else {
            runnable = Runnable {
                listView.resetData()
                listView.setFilter(null)
                // The query and coordinates travel as request arguments.
                listView.setData(RequestCitiesV2, countryId, query, lat, lon)
                listView.requestUpdate()
            }
        }

        // Country changes, clears and location updates rebuild immediately; city typing waits 500
        // ms.
        if(!needDelay) runnable?.run()
        else postDelayed(runnable, 500)
    }
}
