package com.garraria

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.util.UUID

/**
 * Facts about the app and the device: package, version, OS, device name, the User-Agent sent with
 * requests, network timeouts and the device id.
 */
object DeviceInfo {
    private const val PREFS = "garraria_device"
    private const val KEY_ID = "device_id"

    @Volatile
    private var id: String? = null
    private var userAgentMethod: (() -> String?)? = null

    private val packageInfo: PackageInfo?
        get() = try {
            val context = AppContext.get()
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Throwable) {
            null
        }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same until
     * the app data is cleared.
     */
    @JvmStatic
    fun ID(): String {
        id?.let { return it }
        synchronized(this) {
            id?.let { return it }
            val prefs = AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val value = prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_ID, it).apply()
            }
            id = value
            return value
        }
    }

    @JvmStatic
    fun getPackageName(): String = AppContext.get().packageName

    val packageName: String
        @JvmName("packageName") get() = getPackageName()

    @JvmStatic
    fun getAppName(): String {
        val context = AppContext.get()
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    @JvmStatic
    fun getAppVersionName(): String = packageInfo?.versionName ?: ""

    val appVersionName: String
        @JvmName("appVersionName") get() = getAppVersionName()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getAppVersionCode(): Int = packageInfo?.versionCode ?: 0

    val appVersionCode: Int
        @JvmName("appVersionCode") get() = getAppVersionCode()

    /** Manufacturer and model, e.g. "Google Pixel 7"; the model alone when it already names the maker. */
    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        return if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model".trim()
    }

    val deviceName: String
        @JvmName("deviceName") get() = getDeviceName()

    @JvmStatic
    fun getOsVersion(): Int = Build.VERSION.SDK_INT

    val osVersion: Int
        @JvmName("osVersion") get() = getOsVersion()

    @JvmStatic
    fun getOsReleaseVersion(): String = Build.VERSION.RELEASE ?: ""

    /** Installs the User-Agent maker; while it is unset or returns null a plain one is used. */
    @JvmStatic
    fun setUserAgentMethod(method: (() -> String?)?) {
        userAgentMethod = method
    }

    @JvmStatic
    fun getUserAgent(): String = try {
        userAgentMethod?.invoke()
    } catch (e: Throwable) {
        null
    } ?: "${getPackageName()}/${getAppVersionName()} (android; ${getOsReleaseVersion()}; ${getDeviceName()})"

    val userAgent: String
        @JvmName("userAgent") get() = getUserAgent()

    /** Milliseconds to wait for a connection. */
    @JvmStatic
    fun getConnectTimeout(): Int = 15_000

    /** Milliseconds to wait for data once connected. */
    @JvmStatic
    fun getReadTimeout(): Int = 30_000
}
