/*
 * Implements Firebase-backed analytics, crash reporting, dynamic links, instance token and SMS
 * retriever helpers, and registers itself under both helper interfaces when the module loads.
 * Analytics methods copy maps or purchase fields into a Bundle and log them, and crash methods
 * attach profile data and recent log lines to Crashlytics. Link creation and lookup suspend the
 * caller until a task listener resumes it with a Uri or null, through a wrapper that lets only the
 * first resume through. The link domain and iOS parameters are set by register calls, so those
 * calls must come before a link is built to take effect.
 */
package com.session.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.interfaces.DataIosApp
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.IFabricPurchaseEvent
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.LoggerCore
import com.garraria.AppContext
import com.garraria.DeviceInfo as IdProvider
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class ModuleLoader : IModuleLoader(), IFirebaseHelper, IFabricHelper {
    /**
     * Stays null until registerIosApp is called; while it is null, built links carry no iOS
     * parameters.
     */
    private var iosParams: DataIosApp? = null

    private var domain: String = "sessiaclient.page.link"

    override fun createPurchaseEvent(): IFabricPurchaseEvent {
        return FabricPurchaseEvent()
    }

    override fun onCustomEvent(eventName: String?, attr: Map<String, String>) {
        FirebaseAnalytics.getInstance(AppContext.get()).run {
            // A null event name falls back to "purchase", and every attribute is stored as a
            // string.
            logEvent(eventName ?: "purchase", Bundle().apply {
                attr.forEach { putString(it.key, it.value) }
            })
        }
    }

    override fun sendCustomTracking(eventType: String, eventProperties: Map<String, Any>) {
        FirebaseAnalytics.getInstance(AppContext.get()).run {
            logEvent(eventType, Bundle().apply {
                eventProperties.forEach {
                    // Only String, Int, Float, Double and Boolean values are copied; any other
                    // type, such as a Long, is dropped without error.
                    when (val v = it.value) {
                        is String -> putString(it.key, v)
                        is Int -> putInt(it.key, v)
                        is Float -> putFloat(it.key, v)
                        is Double -> putDouble(it.key, v)
                        is Boolean -> putBoolean(it.key, v)
                    }
                }
            })
        }
    }

    override fun logSignUp() {
        FirebaseAnalytics.getInstance(AppContext.get()).run {
            logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle().apply {
                // Without a cached profile, both fields are logged as empty strings; logLogin
                // follows the same rule.
                putString("username", RequestProfile.cacheData?.username
                        ?: "")
                putString("memberId", RequestProfile.cacheData?.member_id ?: "")
            })
        }
    }

    override fun logPurchase(event: IFabricPurchaseEvent) {
        // Any other event implementation leaves item null, so a VIEW_ITEM event with an empty
        // bundle is still logged.
        val item = event as? FabricPurchaseEvent
        FirebaseAnalytics.getInstance(AppContext.get()).run {
            logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                item?.itemId?.let { putString(FirebaseAnalytics.Param.ITEM_ID, it) }
                item?.itemName?.let { putString(FirebaseAnalytics.Param.ITEM_NAME, it) }
                item?.itemPrice?.let { putDouble("item_price", it.toDouble()) }
                item?.currency?.let { putString(FirebaseAnalytics.Param.CURRENCY, it.currencyCode) }
                item?.success?.let { putBoolean(FirebaseAnalytics.Param.SUCCESS, it) }

                // Custom entries are written last, so a custom key equal to a standard one, such
                // as item_id, overwrites it.
                item?.custom?.forEach { (key, value) ->
                    putString(key, value)
                }
            })
        }
    }

    override fun onLoad() {
        super.onLoad()
        Helpers.register(IFirebaseHelper::class.java.name, this)
        Helpers.register(IFabricHelper::class.java.name, this)
    }

    override fun registerDynamicLinkDomain(domain: String) {
        this.domain = domain
    }

    override fun sendTracking(content: View) {
        // A view that is not an IScreenGetUrl logs nothing, and any exception raised while naming
        // or logging is sent to Logger instead of propagating.
        try {
            FirebaseAnalytics.getInstance(AppContext.get()).run {
                (content as? IScreenGetUrl)?.let {
                    // When the pattern lookup returns null, the title falls back to the mangled
                    // url, and that title becomes the event name.
                    val firebaseUrl = it.inAppUrl.forFirebase()
                    val firebaseTitle = Urls.searchUrlPattern(it.inAppUrl)?.forFirebase()
                            ?: firebaseUrl

                    logEvent(firebaseTitle, Bundle().apply {
                        putString("url", firebaseUrl)
                        putString(FirebaseAnalytics.Param.SCREEN_NAME, firebaseUrl)
                        putString("title", it.title?.toString() ?: "")
                    })
                }
            }
        } catch (e: Throwable) {
            Logger.send("ErrorFirebase", e)
        }
    }

    override fun setCrashInfo(history: String) {
        val crash = FirebaseCrashlytics.getInstance()
        // The member id is preferred as the crash user id, and the device id is used when no
        // profile is cached.
        crash.setUserId(RequestProfile.cacheData?.member_id ?: IdProvider.ID())
        crash.setCustomKey("username", RequestProfile.cacheData?.username ?: "")
        crash.setCustomKey("history", history)

        // Keys split the position into tens and units, so position 12 becomes z_logs_1_2 and the
        // last one, 29, becomes z_logs_2_9.
        try {
            // до 30 последних записей лога, начиная с самой свежей
            LoggerCore.queueLastLog.reversed().take(30).forEachIndexed { index, s ->
                crash.setCustomKey("z_logs_${index / 10}_${index % 10}", s)
            }
        } catch (e: Throwable) {
            Logger.send("ErrorConcurrent", e)
        }
    }

    override fun initFabric() {
        // If sending fails, Firebase is initialized with the app and the send is retried once; a
        // second failure is only printed.
        try {
            FirebaseCrashlytics.getInstance().sendUnsentReports()
        } catch (e: Throwable) {
            try {
                FirebaseApp.initializeApp(BaseApp.current)
                FirebaseCrashlytics.getInstance().sendUnsentReports()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    override fun log(tag: String?, message: String?) {
        try {
            FirebaseCrashlytics.getInstance()
                    .log("$tag: $message")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override suspend fun createDynamicInviteLink(invite: String): Uri? {
        // The invite goes into the query of the app's own domain from BaseApp, not the domain
        // field, which only sets the short-link prefix.
        return createDynamicLink("https://${BaseApp.current.domain}?invite=$invite")
    }

    override suspend fun createDynamicLink(originalLink: String): Uri? = suspendCoroutine { c ->
        val cont = c.once()
        try {
            val uri = Uri.parse(originalLink)
            val builder = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(uri)
                    .setDomainUriPrefix("https://$domain")
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())

            iosParams?.also {
                builder.setIosParameters(DynamicLink.IosParameters.Builder(it.iosBundle)
                        .setAppStoreId(it.appStoreId)
                        .build())
            }

            builder
                    .buildShortDynamicLink()
                    .addOnCompleteListener(DynamicLinkCompleteListener(cont))
                    .addOnCanceledListener(DynamicLinkCanceledListener(cont))
        } catch (e: Throwable) {
            // A bad link or a builder error ends the wait with null instead of leaving the
            // coroutine suspended.
            cont.resume(null)
        }
    }

    override fun registerIosApp(params: DataIosApp) {
        iosParams = params
    }

    override fun logLogin() {
        FirebaseAnalytics.getInstance(AppContext.get()).run {
            logEvent(FirebaseAnalytics.Event.LOGIN, Bundle().apply {
                putString("username", RequestProfile.cacheData?.username
                        ?: "")
                putString("memberId", RequestProfile.cacheData?.member_id ?: "")
            })
        }
    }

    override val token: String?
        get() {
            // Tasks.await blocks the calling thread and throws on the main thread; that, like any
            // other exception, yields null.
            return try {
                Tasks.await(FirebaseInstanceId.getInstance()
                        .instanceId)
                        .token
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    override suspend fun getFirebaseDynamicLink(intent: Intent): Uri? = suspendCoroutine { c ->
        val cont = c.once()
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnCompleteListener(LinkRetrievalCompleteListener(cont))
                .addOnCanceledListener(LinkRetrievalCanceledListener(cont))
    }

    override fun requestStartSMSRetriever() {
        SmsRetriever.getClient(BaseApp.current).startSmsRetriever()
    }

    override fun sendFirebaseDynamicLink(intent: Intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnCompleteListener {}
                .addOnCanceledListener {}
    }

    /**
     * An AtomicBoolean lets only the first resumeWith through, even across threads; later calls
     * never reach the delegate.
     */
    private fun <T> Continuation<T>.once(): Continuation<T> {
        val done = AtomicBoolean(false)
        val delegate = this
        return object : Continuation<T> {
            override val context: CoroutineContext
                get() = delegate.context

            override fun resumeWith(result: Result<T>) {
                if (done.compareAndSet(false, true)) delegate.resumeWith(result)
            }
        }
    }

    private fun String.forFirebase(): String {
        // Example: /user/%d/profile becomes /user/id/profile, then each run of non-alphanumerics
        // becomes one underscore, giving _user_id_profile, and the leading underscore is dropped,
        // leaving user_id_profile; a trailing underscore stays.
        return replace("%d", "id")
                .replace("%s", "id")
                .replace("[^A-Za-z0-9]+".toRegex(), "_")
                .replace("^_".toRegex(), "")
    }

    override val name: String
        get() = "Firebase"
}
