/*
 * Builds GET URLs for paged city lookups in one country, with an optional search query and
 * location. getUrl receives offset and limit and four positional arguments: country id, query,
 * latitude and longitude. Results are read from the "items" array and listed by "id", with no
 * request body and no saving.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.EMethod
import java.net.URLEncoder

object RequestCitiesV2 : BaseRequestLimitOffsetDynamic() {

    private fun getUrlCitiesV2(countryId: Int, limit: Int?, offset: Int?, q: String?, lat: Float?, lng: Float?): String {
        // A null or blank query is left out. Otherwise it is URL-encoded, so "San José" becomes
        // "San+Jos%C3%A9".
        val qReq = if (q.isNullOrBlank()) "" else "&q=" + URLEncoder.encode(q, "UTF-8")
        // Paging is added only when both limit and offset are set, and location only when both
        // coordinates are set, so a lone latitude is dropped.
        val pagingQuery = if (limit == null || offset == null) "" else "&limit=$limit&offset=$offset"
        val locationQuery = if (lat == null || lng == null) "" else "&lat=$lat&lng=$lng"

        return CoreConst.Domain() + "directory/cities/$countryId?_format=json$pagingQuery$locationQuery$qReq"
    }

    init {
        setArrayName("items", true)
    }

    override fun getDomainArgsCount() = 2

    override fun getCacheType(): Int {
        return 2
    }

    override fun getLimit(): Int {
        return 10
    }

    override fun getContainer(vararg args: Any): Any? {
        return null
    }

    override fun isNeedSave(vararg args: Any): Boolean {
        return false
    }

    override fun getList(vararg args: Any) = createList("id", *args)

    override fun getMethod(vararg args: Any) = EMethod.Get

    /**
     * Four arguments are required. args[0] must be an Int, while the other three use safe casts,
     * so a value of the wrong type becomes null and its query part is skipped.
     */
    override fun getUrl(offset: Int, limit: Int, vararg args: Any) = getUrlCitiesV2(args[0] as Int, limit, offset, args[1] as? String, args[2] as? Float, args[3] as? Float)

}
