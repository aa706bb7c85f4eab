/*
 * Gathers network statistics when an activity stops and uploads them as a "SupportRequestStat"
 * object. onStopActivity runs on an IO coroutine and only proceeds when the TAG_SPEED_STAT tag is
 * on and at least ten request timings have been collected. It then fetches network info from
 * ipinfo.io with up to three attempts, pings a fixed host once, and extracts the round-trip time
 * from the ping output. sendParseAsync merges these with profile, language, country and the shared
 * RequestUtil size and time lists. Those lists are cleared only after a successful upload, so
 * failed uploads carry their samples over to the next stop.
 */
package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.api.RequestUtil
import com.session.core.data.DataCountries
import com.session.core.interfaces.EnumParseACL
import com.session.core.interfaces.IMetricsHelper
import com.session.core.interfaces.getParseHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.session.core.utils.Tags
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.Request

class ComponentActivityReqStat(activity: BaseActivity) : IComponentActivity(activity) {
    private val domainForPingConst = "api.service.example"

    /**
     * Runs one ping with a 1000 timeout on the IO dispatcher and yields its full text output only
     * when ping exits with 0. A non-zero exit or any exception yields null; the value of the else
     * branch is discarded, so control falls through to the final null.
     */
    private fun pingAsync(url: String): Deferred<String?> = GlobalScope.async(Dispatchers.IO) {
        try {
            val proc = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 1000 $url")
            val exitValue = proc.waitFor()
            if (exitValue == 0) {
                val result = proc.inputStream?.bufferedReader()?.use {it.readText()}
                proc.destroy()
                return@async result
            } else null
        } catch (ignored: Throwable) {}
        return@async null
    }

    /**
     * Blocking GET of ipinfo.io's JSON sent with browser-like headers; the body is wrapped in a
     * DataResultDynamic. A non-2xx response or any thrown error gives null, which the caller
     * treats as a failed attempt.
     */
    private fun requestUserData(): DataResultDynamic? {
        try {
            val response = RequestUtil.client
                    .newCall(
                            Request.Builder()
                                    .url("https://ipinfo.io/json")
                                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3")
                                    .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36")
                                    .build()
                    )
                    .execute()
            if (response.isSuccessful) {
                response.body.string().let { return DataResultDynamic(it) }
            }
        } catch (ignored: Throwable) {}
        return null
    }


    /**
     * Fields are added only when their source is non-null, so absent data simply leaves the key
     * out. Keys are "time", "memberId", "ping", "ip", "country", "region", "languageName",
     * "userCountry", "reqSizeBtStat" and "reqTimeMsStat".
     */
    private fun sendParseAsync(pingTime: String?, dataServerResponse: DataResultDynamic?) {
        val dynDataFinal = DataResultDynamic()
        dynDataFinal.setString(DateFormats.Time.format(TimeUtils.now), "time")
        RequestProfile.let { request ->
            if (request.hasMemberId()) dynDataFinal.setString(
                    request.getCacheData()!!.member_id,
                    "memberId"
            )
        }
        pingTime?.let {
            dynDataFinal.setString(it, "ping")
        }
        dataServerResponse?.let {
            dynDataFinal.setString(it.getString(null, "ip"), "ip")
            dynDataFinal.setString(it.getString(null, "country"), "country")
            dynDataFinal.setString(it.getString(null, "region"), "region")
        }
        RequestProfile.getCacheData()?.let { dataProfile ->
            dataProfile.language?.let {
                it.name?.let { it1 -> dynDataFinal.setString(it1, "languageName") }
            }
        }
        // The profile's city country id is resolved to a name through the countries cache for the
        // current language code; any missing link skips "userCountry".
        RequestProfile.getCacheData()?.city?.country?.id?.toInt()?.let { countryId ->
            (RequestCountries.getCacheData(Language.code()) as DataCountries?)?.findCountry(
                    countryId
            )?.let { countryDataResult ->
                countryDataResult.name?.let { dynDataFinal.setString(it, "userCountry") }
            }
        }
        // Samples are sent as comma-joined strings, e.g. a list of 120, 85, 300 becomes
        // "120,85,300".
        dynDataFinal.setString(RequestUtil.reqSizeBtStat.joinToString(separator = ","), "reqSizeBtStat")
        dynDataFinal.setString(RequestUtil.reqTimeMsStat.joinToString(separator = ","), "reqTimeMsStat")
        getParseHelper().sendParseObject("SupportRequestStat", dynDataFinal, EnumParseACL.PublicReadUserWrite) { e ->
            if (e == null) {
                // Clearing only on success (e == null) keeps samples after a failed send, so the
                // lists keep growing until an upload succeeds.
                RequestUtil.reqSizeBtStat.clear()
                RequestUtil.reqTimeMsStat.clear()
            }
        }
    }

    override fun onStopActivity() {
        // Metrics are saved on every stop, whether or not speed stats are enabled.
        Helpers.get(IMetricsHelper::class.java)?.saveActionList()
        if (Tags.TAG_SPEED_STAT.get())
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // More than nine means at least ten timing samples must exist before anything
                    // is sent.
                    if (RequestUtil.reqTimeMsStat.size > 9) {
                        // up to three attempts to get the client's network info
                        var dataServerResponse: DataResultDynamic? = requestUserData()
                        if (dataServerResponse == null) {
                            dataServerResponse = requestUserData()
                            if (dataServerResponse == null) dataServerResponse = requestUserData()
                        }
                        val pingTime = pingAsync(this@ComponentActivityReqStat.domainForPingConst).await()
                        // keep only the number between "time" and "ms" in the ping output
                        val pingTimeFinal = try {
                            pingTime?.let { pingS ->
                                val sT = pingS.indexOf("time", ignoreCase = true)
                                pingS.substring(sT, pingS.indexOf("ms", sT, true)).replace(Regex("[^\\d|.]"), "")
                            }
                        } catch (ignored: Throwable) {null}
                        sendParseAsync(pingTimeFinal, dataServerResponse)
                    }
                } catch (e: Throwable) {
                    Logger.send("ErrorReqStat", e)
                }
            }
    }
}
