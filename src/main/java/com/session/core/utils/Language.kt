/*
 * Resolves the current language. code picks a short language code from a chain of sources, id maps
 * that code to a numeric id, and locale turns it into a Locale.
 */
package com.session.core.utils

import com.session.core.BaseApp
import com.session.core.api.RequestLanguages
import com.session.core.api.RequestProfile
import java.util.Locale

object Language {

    @JvmStatic
    fun code(): String {
        // The order is the cached profile's language, then the last stored language, then the
        // system language, with "en" only when all three are null.
        var lang = RequestProfile.cacheData?.language?.lang_short
        if(lang == null)
            lang = BaseApp.current.storageLastLang.get()
        if(lang == null)
            lang = BaseApp.current.systemLanguage?.language ?: "en"
        return lang
    }

    @JvmStatic
    fun id(): Int?{
        val lang = code()
        var id: Int? = null
        // Each item's android_translation_name becomes a Locale whose language is compared
        // case-insensitively with the code. For example, "zh-rCN" gives SIMPLIFIED_CHINESE, so
        // code "zh" matches. The first match stops the iteration, and an item that throws is
        // printed and skipped.
        RequestLanguages.cacheData?.itterate("items"){ item, alive ->
            try {
                val androidTranslationName = item.getString("", "android_translation_name")
                val items = LocaleUtils.Get(androidTranslationName)
                if (lang.equals(items.language, true)) {
                    id = item.getInteger(null, "id")
                    alive.setBreak()
                }
            }catch (ex: Exception){
                ex.printStackTrace()
            }
            true
        }
        // With no match, the profile's language id is used only if the profile has a
        // guarantor_code; otherwise the result is null.
        if(id == null){
            val profile = RequestProfile.cacheData
            if (profile != null && profile.guarantor_code != null) {
                profile.language?.let { return it.id }
            }
        }
        return id
    }

    @JvmStatic
    fun locale(): Locale {
        // If building the Locale throws, the device default is used instead.
        return (try {
            Locale(code())
        }catch (e: Throwable) {
            null
        }) ?: Locale.getDefault()
    }

}
