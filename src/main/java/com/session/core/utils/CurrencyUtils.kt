/*
 * Provides currency lookups. A lazily built map ties each Currency to one Locale that uses it, in
 * order of currency code. Display names are cached per currency code and current language. Symbols
 * come from searchCurrencyShowCode, falling back to the raw code.
 */
package com.session.core.utils

import com.session.core.extensions.searchCurrencyShowCode
import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
    val currencyLocaleMap: SortedMap<Currency, Locale> by lazy {
        // Keys are ordered by currency code. When several locales share a currency, the last one
        // listed wins.
        val map = TreeMap<Currency, Locale> { o1, o2 ->
            o1.currencyCode.compareTo(o2.currencyCode)
        }

        for (locale in java.util.Locale.getAvailableLocales()) {
            // Locales whose currency cannot be looked up are skipped.
            try {
                val currency = Currency.getInstance(locale)
                map[currency] = locale
            } catch (e: Exception) {
                // skip!
            }
        }

        map
    }

    /**
     * Cache keyed by "<code> <language>"; only successful lookups are stored, so a failed code is
     * tried again on every call.
     */
    private val mapNames = HashMap<String, String>()

    fun getCurrencyName(currencyCode: String): String? {
        // Below KitKat this always returns null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            var result: String? = null
            // The language is part of the key, so a change of language gives a new cache entry
            // rather than a stale name.
            val key = "$currencyCode ${Language.code()}"
            val value = mapNames[key]
            if (value == null) {
                var displayName: String? = null
                try {
                    val currency = Currency.getInstance(currencyCode)
                    displayName = currency?.displayName
                } catch (e: Throwable) {
                    // skip
                }
                if (displayName != null) {
                    result = displayName
                    mapNames[key] = displayName
                }
            } else {
                result = value
            }
            return result
        }
        return null
    }

    /**
     *
     * @param currencyCode ISO
     */
    @JvmOverloads
    fun getCurrencySymbol(currencyCode: String, showCode: Boolean = true): String {
        // With showCode false, or when no show code is found, the ISO code is returned unchanged.
        // @JvmOverloads also gives Java callers a one-argument form.
        if (showCode) {
            val currencyCodeShow = searchCurrencyShowCode(currencyCode)
            if (currencyCodeShow != null) {
                return currencyCodeShow
            }
        }

        return currencyCode
    }
}
