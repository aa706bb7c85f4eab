/*
 * Maps language tags to Locale objects. A lazy map, built once on first use, holds Persian
 * variants from the device's available locales under hyphenated keys, plus three fixed Chinese
 * entries. Get checks the Chinese tags directly, then the map, then builds a plain Locale.
 */
package com.session.core.utils

import java.util.HashMap
import java.util.Locale

object LocaleUtils {

    internal val map by lazy {
        val map = HashMap<String, Locale>()
        Locale.getAvailableLocales().forEach { local ->
            when {
                // startsWith also accepts longer toString forms that begin with fa_IR; when
                // several match, the last one iterated wins the key.
                local.toString().startsWith("fa_IR") -> {
                    map["fa-IR"] = local
                }
                local.toString().startsWith("fa_AF") -> {
                    map["fa-AF"] = local
                }
                local.toString() == "fa" -> {
                    map["fa"] = local
                }
            }
        }
        map["zh-rCN"] = Locale.SIMPLIFIED_CHINESE
        map["zh-rHK"] = Locale.TAIWAN
        map["zh-rTW"] = Locale.TRADITIONAL_CHINESE
        map
    }

    fun Get(lang: String): Locale =
        try {
            when(lang){
                "zh-rCN" -> Locale.SIMPLIFIED_CHINESE
                "zh-rHK" -> Locale.TAIWAN
                "zh-rTW" -> Locale.TRADITIONAL_CHINESE
                else -> map[lang] ?: Locale(lang)
            }
        } catch (e: Exception) {
            // Any exception while resolving the tag yields English instead of propagating.
            Locale.ENGLISH
        }

}
