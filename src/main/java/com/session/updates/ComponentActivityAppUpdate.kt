/*
 * Checks the store page for a newer app version and shows a DialogNewVersion when one is found.
 * onStartActivity and a pushed "/checkupdate" URL event both call checkAppUpdate, which fetches
 * the page in a ThreadTransanction task, pulls the version out with regexpMarketVersion and turns
 * it into a number with getLong. The result callback compares that number with the installed
 * version and builds the dialog if the store one is higher. dialogNewVersion is the shared state
 * that blocks a second dialog, and the dialog's close callback clears it.
 */
package com.session.updates

import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.extensions.splitTokenizer
import com.session.core.utils.InvokedOperation
import com.session.core.utils.Tests
import com.garraria.DeviceInfo
import com.garraria.ThreadTransanction
import com.garraria.io.IO
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * Для разработки (тестирование):<br>
 * [Tests.AlwaysOldVersion]
 * */

class ComponentActivityAppUpdate(val activity: BaseActivity) : IComponentActivity(activity) {

    /**
     * Non-null while a dialog is showing; it is checked before the request starts and again in the
     * callback.
     */
    internal var dialogNewVersion: DialogNewVersion? = null

    companion object {

        @JvmField
        var needUpdateAlways: Boolean = false
        @JvmStatic
        var operationOnLowMemory: InvokedOperation? = null
        /**
         * Group 1 captures a version that starts with "1." and sits between '>' and '<', so
         * ">1.4.12<" gives "1.4.12"; a version with any other first part never matches.
         */
        @JvmField
        var regexpMarketVersion = ">[\\s]*(1\\.[0-9]+\\.[0-9]+)<"
        /**
         * Compared with the difference of two getLong values. One minor step is worth 10000, so
         * any minor or major gap exceeds this, while a patch-only gap must be above 200.
         */
        @JvmField
        var ConstMaxVersionDelta: Long = 200

        @JvmStatic
        val playUrl: String
            get() = "https://play.google.com/store/apps/details?id=${DeviceInfo.getPackageName()}"
    }

    private fun checkAppUpdate() {

        // The pending request holds only a weak reference, so once the activity is gone the result
        // is dropped and no dialog is shown.
        val weakActivity = WeakReference(activity)

        if ( dialogNewVersion == null
            && (  DialogNewVersion.isNeedRequest()
                || needUpdateAlways
                || Tests.AlwaysOldVersion
            ) ) {

            ThreadTransanction.execute_http("", object : ThreadTransanction.Task<Long> {

                val dataDialog = DataResultVersion()

                override fun run(): Long? {

                    val html = IO.StringFromUrl(playUrl)

                    if (html != null) {
                        val ptrn = Pattern.compile(regexpMarketVersion)
                        val matcher = ptrn.matcher(html)

                        if (matcher.find()) {
                            val first = matcher.group(1)
                            dataDialog.app_name = DeviceInfo.getAppName()
                            dataDialog.app_version = first
                            return getLong(first)
                        }
                    }

                    // A page that could not be read or has no match returns null, and result then
                    // does nothing.
                    return null
                }

                override fun result(aStatus: ThreadTransanction.ThreadStatus, l: Long?) {

                    val activity = weakActivity.get()
                    if (l != null) {

                        if (activity != null) {

                            val currentVersion = DeviceInfo.getAppVersionName()
                            val currentValue = getLong(currentVersion)

                            // Нужно обновить приложение, если вышла обновленная версия

                            if ( dialogNewVersion == null
                                && (l > currentValue
                                       || Tests.AlwaysOldVersion) ) {

                                // The dialog check above and this gate are repeated because a
                                // dialog may have opened, or the flags changed, while the page was
                                // loading.
                                if (DialogNewVersion.isNeedRequest()
                                    || needUpdateAlways
                                    || Tests.AlwaysOldVersion) {

                                    dialogNewVersion = DialogNewVersion(activity).apply {
                                        setData(dataDialog, false)
                                        setCloseCallback { dialogNewVersion = null }
                                        // Back is locked when updates are forced, or when the
                                        // installed first part isn't "0" and the gap exceeds
                                        // ConstMaxVersionDelta; store 1.5.0 (1050000) against
                                        // installed 1.2.3 (1020003) gives 29997, so it is locked.
                                        isLockBack =
                                            ((false == needUpdateAlways
                                                    && !isZeroVersion(DeviceInfo.getAppVersionName())
                                                    && Math.abs(l - currentValue) > ConstMaxVersionDelta)
                                                    || needUpdateAlways)
                                        show()

                                        if (isLockBack) {
                                            hideCloseButton()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Packs the version into one number as major×1000000 + minor×10000 + patch, so "1.2.3" gives
     * 1020003. Missing or non-numeric parts count as 0. The order is kept only while minor stays
     * below 100 and patch below 10000.
     */
    internal fun getLong(s: String): Long {

        val splitted = s.splitTokenizer('.')

        var result: Long = splitted.getOrNull(0)?.toIntOrNull()?.let { it * 1000000L }
            ?: 0

        result = result + (splitted.getOrNull(1)?.toIntOrNull()?.let { it * 10000L }
            ?: 0)

        result = result + (splitted.getOrNull(2)?.toIntOrNull()?.let { it * 1L }
            ?: 0)

        return result
    }

    /**
     * True only when the text before the first '.' is exactly "0", as in "0.9.1".
     */
    internal fun isZeroVersion(s: String): Boolean {
        val tokens = s.splitTokenizer('.')
        return tokens[0] == "0"
    }

    override fun handle(eventId: Int, o: Any?) {
        if (Events.eventPushUrl == eventId) {
            // Only a String payload that starts with "/checkupdate" triggers a check; any other
            // payload is ignored.
            if ((o as? String)?.startsWith("/checkupdate") == true)
                checkAppUpdate()
        }
    }

    override fun onStartActivity() {
        checkAppUpdate()
    }
}
