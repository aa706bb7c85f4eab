/*
 * Returns translated text for a string key or an Android resource id, looked up in the translation
 * map cached by RequestAppTranslation under the key's hash and then the language code's hash.
 * Lookups try the current Language.code() first, then "en", and the string overload finally
 * returns the key itself. A background job, started when the object is first touched, maps each
 * resource id to its field name's hash so that integer ids reach the same table, and
 * getString(Int) waits for that job. A cache that has no date or an empty map is cleared before
 * any lookup.
 */
package com.session.core.utils

import android.util.SparseIntArray

import com.garraria.AppResources
import com.garraria.Logger
import com.garraria.SerializableSparseArray

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object StringResourceProvider : AppResources.StringSource {
    private var isFirstLaunch: Boolean = true
    private var isActive = true

    /**
     * Because isFirstLaunch starts true, no request is sent until setNotFirstLaunch has been
     * called.
     */
    fun checkUpdatesIfNeed() {
        if (!isFirstLaunch) { // при первом запуске приложения проверка не делается
            RequestAppTranslation.Send()
        }
    }

    fun setNotFirstLaunch() {
        isFirstLaunch = false
    }

    fun checkUpdates() {
        RequestAppTranslation.Send()
    }

    private val mapNames: SparseIntArray = SparseIntArray()
    private val mapNamesStr: SerializableSparseArray<String> = SerializableSparseArray()

    // Reads the string resource ids and their field names in the background
    internal val taskRClassPreload: Job = GlobalScope.launch(Dispatchers.Default) {
        try {
            val rClass = Class.forName("e.h.a")
            rClass.declaredFields.forEach {
                // getInt(null) reads static fields only; an exception from any field stops the
                // loop, leaving the maps partly filled.
                val id = it.getInt(null)
                mapNames.put(id, it.name.hashCode())
                mapNamesStr.put(id, it.name)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun getString(id: String): String {
        if (!isActive) {
            Logger.send("ErrorTranslations", "isActive=false $id", null)
            return id
        }
        // For example, with no entry for the current language but one for "en", the English text
        // is returned, and with neither the key itself is returned.
        return getTranslation(id.hashCode(), Language.code()) ?: getTranslation(
            id.hashCode(),
            "en"
        ) ?: id
    }

    override fun getString(id: Int): String? {
        if (!taskRClassPreload.isCompleted) {
            runBlocking {
                taskRClassPreload.join()
            }
        }
        if (!isActive) {
            return null
        }

        // SparseIntArray returns 0 for an unknown id, so 0 is treated as "not found" and yields
        // null.
        val strHash = mapNames.get(id)
        return if (strHash != 0) getTranslation(strHash, Language.code()) ?: getTranslation(
            strHash,
            "en"
        ) else null
    }

    private fun getTranslation(strHash: Int, language: String): String? {
        var data = RequestAppTranslation.cacheData
        // A null map counts as size 0, so it is handled as broken too.
        if (data != null && (data.date == null || (data.map?.size() ?: 0) == 0)) {
            //case broken translations: empty date or empty map
            Logger.send("ErrorTranslations", "translations broken ${data.date} ${data.map?.size()}", null)

            RequestAppTranslation.clearCacheData()
            data = RequestAppTranslation.cacheData
        }
        // The outer map is keyed by the string's hash and the inner one by the language code's
        // hash.
        return data?.map?.get(strHash)?.get(language.hashCode())
    }
}

fun s(str: String): String = StringResourceProvider.getString(str)
