package com.session.core.utils

import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.garraria.SerializableSparseArray
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import org.json.JSONObject
import java.io.Serializable

/**
 * The app's translations. The server answers
 * `{"date": "...", "translations": {"key": {"en": "text", "ru": "text"}, ...}}`, kept as a map
 * from the key's hash to a map from the language code's hash to the text.
 */
object RequestAppTranslation : Request<RequestAppTranslation.DataAppTranslations>(DataAppTranslations::class.java, "AppTranslation") {

    class DataAppTranslations : Serializable {
        /** Version of the translations on the server. */
        var date: String? = null
        var map: SerializableSparseArray<SerializableSparseArray<String>>? = null
    }

    override fun getCacheType(): Int = CACHE_SINGLE

    override fun isNeedSave(vararg args: Any?): Boolean = true

    override fun isSuccess(result: RequestResponse<DataAppTranslations>): Boolean = result.data?.date != null

    override fun sendSync(vararg args: Any?): DataAppTranslations {
        val response = RequestUtil.Load(name, ResponceData::class.java,
            CoreConst.Domain() + "translations", EMethod.Get, null, false, null, null, null, true)
        val result = DataAppTranslations()
        if (!response.isHttpOk) return result
        val json = try { JSONObject(response.body ?: "") } catch (e: Exception) { return result }
        result.date = json.optString("date").takeIf { it.isNotEmpty() }
        val map = SerializableSparseArray<SerializableSparseArray<String>>()
        json.optJSONObject("translations")?.let { translations ->
            for (key in translations.keys()) {
                val texts = translations.optJSONObject(key) ?: continue
                val byLanguage = SerializableSparseArray<String>()
                for (language in texts.keys()) byLanguage.put(language.hashCode(), texts.optString(language))
                map.put(key.hashCode(), byLanguage)
            }
        }
        result.map = map
        return result
    }
}
