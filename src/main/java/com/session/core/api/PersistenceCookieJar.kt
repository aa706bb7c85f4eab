/*
 * Keeps OkHttp cookies in an in-memory list, locking on that list for every access. Loading drops
 * expired cookies and returns those matching the URL. Saving removes stored cookies with the same
 * name, domain and path before adding the new ones.
 */
package com.session.core.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class PersistenceCookieJar : CookieJar {
    val cache: MutableList<Cookie> = ArrayList()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val oldItems = ArrayList<Cookie>()
        val newItems = ArrayList<Cookie>()

        synchronized(cache) {
            for (cookie in cache) {
                if (cookie.expiresAt < System.currentTimeMillis()) {
                    oldItems.add(cookie)
                } else if (cookie.matches(url)) {
                    newItems.add(cookie)
                }
            }

            cache.removeAll(oldItems)
        }

        return newItems;
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(cache) {
            // Duplicates within a single response are all added.
            cache.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
            cache.addAll(cookies)
        }
    }
}
