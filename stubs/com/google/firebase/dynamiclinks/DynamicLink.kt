// Stand-in for Firebase Dynamic Links' DynamicLink: builds a link's long form (prefix?link=...&apn=...&ibi=...&isi=...) on the device.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

/**
 * Unlike Firebase, whose short link comes from a network call that can fail, this stub's
 * buildShortDynamicLink hands back an already completed Task holding the long link, and that Task
 * never fails.
 */
class DynamicLink private constructor() {

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var android: AndroidParameters? = null
        private var ios: IosParameters? = null

        fun setLink(link: Uri): Builder {
            this.link = link
            return this
        }

        fun setDomainUriPrefix(prefix: String): Builder {
            domainUriPrefix = prefix
            return this
        }

        fun setAndroidParameters(parameters: AndroidParameters): Builder {
            android = parameters
            return this
        }

        fun setIosParameters(parameters: IosParameters): Builder {
            ios = parameters
            return this
        }

        /** Shortening needs Firebase's server, which the stand-in has not: the "short" link is the long one, which opens the same. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val builder = Uri.parse(requireNotNull(domainUriPrefix) { "Missing domain uri prefix" } + "/").buildUpon()
                .appendQueryParameter("link", requireNotNull(link) { "Missing link" }.toString())
            android?.let { builder.appendQueryParameter("apn", it.packageName) }
            ios?.let { params ->
                builder.appendQueryParameter("ibi", params.bundleId)
                params.appStoreId?.let { builder.appendQueryParameter("isi", it) }
            }
            return Tasks.forResult(ShortDynamicLink(builder.build()))
        }
    }

    class AndroidParameters private constructor(val packageName: String) {
        /** For this app's own package; needs FirebaseApp to be initialized. */
        class Builder {
            private val packageName = FirebaseApp.getInstance().applicationContext.packageName

            fun build() = AndroidParameters(packageName)
        }
    }

    class IosParameters private constructor(val bundleId: String, val appStoreId: String?) {
        class Builder(private val bundleId: String) {
            private var appStoreId: String? = null

            fun setAppStoreId(appStoreId: String): Builder {
                this.appStoreId = appStoreId
                return this
            }

            fun build() = IosParameters(bundleId, appStoreId)
        }
    }
}
