/*
 * Launches the app's own screens and external intents. The private helpers Replace and Add build
 * an explicit intent, attach an optional Serializable under ARGS, record the target's simple class
 * name in HistoryHelper, then start it; Replace also clears the task first. Splash and Main each
 * hold an atomic flag that blocks repeat starts until SplashLaunched or MainLaunched resets it, so
 * the started screen is expected to call the matching reset. The public helpers around implicit
 * intents wrap the start in try/catch and fall back, log or stay silent on failure.
 */
package com.session.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.session.core.BaseApp
import com.session.core.activity.ActivityImage
import com.session.core.activity.ActivityVideoView
import com.session.core.activity.ActivityWeb
import com.session.core.activity.gallery.ActivityPhotoViewer
import com.session.core.activity.gallery.DataGallery
import com.session.core.interfaces.IApplicationHelper
import com.session.core.interfaces.IExoPlayerHelper
import com.session.core.interfaces.getParseHelper
import com.garraria.AppResources
import com.garraria.DeviceInfo
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.bitmap.BitmapUtils
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
object CoreStarter {
    /**
     * Set by Main and cleared only by MainLaunched; while it is true, every further Main call
     * returns at once.
     */
    private val isMainStarting = AtomicBoolean(false)
    private val isSplashStarting = AtomicBoolean(false)

    /**
     * Extra key under which Replace and Add store their Serializable; Photo passes its url String
     * through this key.
     */
    const val ARGS: String = "ARGS"

    /**
     * start new activity and "finish" ( remove from activity stack )
     */
    @JvmStatic
    private fun Replace(context: Context, cl: Class<*>, serializable: Serializable?) {
        val i = Intent(context, cl)
        // CLEAR_TASK only works together with NEW_TASK, so the new activity becomes the only one
        // in its task. NEW_TASK also lets a non-Activity context start it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (serializable != null)
            i.putExtra(ARGS, serializable)

        HistoryHelper.add(cl.simpleName)

        context.startActivity(i)
    }

    /**
     * start new activity and NOT "finish" ( remove from activity stack ), add to history
     */
    @JvmStatic
    private fun Add(context: Context, cl: Class<*>, serializable: Serializable?) {
        val i = Intent(context, cl)
        if (serializable != null)
            i.putExtra(ARGS, serializable)

        HistoryHelper.add(cl.simpleName)

        context.startActivity(i)
    }

    /**
     * start Splash activity or do nothing ( if start activity already existing )
     */
    fun Splash(context: Context) {
        // compareAndSet checks and sets in one atomic step, so when calls overlap only the first
        // one goes on.
        if (!isSplashStarting.compareAndSet(false, true)) {
            return
        }
        HistoryHelper.add("StarterSplash")
        val currentActivity = BaseApp.currentActivity
        val helper = Helpers.get(IApplicationHelper::class.java)!!
        val str = helper.getSplashActivity()
        // If the splash screen is already in front (compared by full class name), it is finished
        // before a fresh copy is started.
        if (currentActivity != null && currentActivity.javaClass.name == str) {
            currentActivity.finish()
        }
        // Class.forName throws ClassNotFoundException if the helper's class name does not resolve.
        Replace(context, Class.forName(str), null)
    }

    fun SplashLaunched() {
        isSplashStarting.set(false)
    }

    /**
     * start Main activity or do nothing ( if start activity already existing )
     */
    fun Main(context: Context) {
        if (!isMainStarting.compareAndSet(false, true)) {
            return
        }
        HistoryHelper.add("StarterMain")

        val helper = Helpers.get(IApplicationHelper::class.java)!!
        Replace(context, InvokeHelper.createClass(helper.getMainActivity()), null)
    }

    fun MainLaunched() {
        isMainStarting.set(false)
    }

    /**
     * start ActivityImage: view single photo
     */
    fun Photo(context: Context, url: String) {
        Add(context, ActivityImage::class.java, url)
    }

    @JvmStatic
    fun OpenWeb(context: Context, link: String) {
        try {
            // An external handler is tried first; any exception, such as having no app for the
            // link, falls back to the in-app WebView.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (t: Exception) {
            t.printStackTrace()
            WebView(context, link)
        }
    }

    /**
     * start ActivityWeb: open url in web view
     */
    @JvmStatic
    fun WebView(context: Context, url: String) {
        try {
            val intent = Intent(context, ActivityWeb::class.java)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures are only printed, so the user sees nothing.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun Video(context: Context, url: String) {
        // run yields playVideo's result, so the ActivityVideoView fallback runs when no
        // IExoPlayerHelper is registered or that result is null.
        val play = Helpers.get(IExoPlayerHelper::class.java)
            ?.run {
                playVideo(context, url)
            }
        if (play == null) {
            try {
                val intent = Intent(context, ActivityVideoView::class.java)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun RegToken(context: Context) {
        // The target is resolved by name at runtime, so a missing class throws
        // ClassNotFoundException to the caller.
        Replace(context, Class.forName("com.session.registration.activity.ActivityRegToken"), null)
    }

    fun RegProfile(context: Context) {
        Replace(
            context,
            Class.forName("com.session.registration.activity.ActivityRegProfile"),
            null
        )
    }

    /**
     * showChooser
     */
    @JvmStatic
    fun Share(context: Context, title: CharSequence?, url: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
            }
            intent.putExtra(
                Intent.EXTRA_TEXT,
                Uri.decode(((if (title != null) (title.toString() + "\n\n") else "") + url))
            )
            intent.type = "text/plain"
            context.startActivity(Intent.createChooser(intent, AppResources.getStr("send")))
        } catch (e: Exception) {
            Logger.send(e)
        }
    }

    /**
     * startActivity Gallery
     */
    @JvmStatic
    fun Gallery(context: Context, gallery: DataGallery) {
        try {
            val intent = Intent(context, ActivityPhotoViewer::class.java)
            // The optional screenshot is resized by BitmapUtils and handed to ActivityPhotoViewer
            // along with the gallery through a static setter before the start, because the intent
            // carries no extras.
            val bmp = getParseHelper().getBitmapScreenshot(100)
            ActivityPhotoViewer.setCurrentGallery(gallery, bmp?.let { BitmapUtils.transformToMaxSize(bmp) })
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun Open(context: Context, url: String, type: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The type is set together with the data, and only for a non-null type.
            if (type != null) {
                intent.setDataAndType(Uri.parse(url), type)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any exception, not only a missing handler, shows this same toast.
            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show()
        }
    }

    /** AppDetails window Settings */
    fun AppDetails(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Points the settings screen at this app's own package.
        intent.data = Uri.fromParts("package", DeviceInfo.getPackageName(), null)

        // Stays false unless startActivity returns normally; every Throwable is swallowed.
        var result = false
        try {
            context.startActivity(intent)
            result = true
        } catch (e: Throwable) {
        }
        return result
    }

    fun Sms(context: Context, phoneNumber: String, message: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Builds an "smsto:" URI for the number, so phone "123" gives "smsto:123".
        intent.setData(Uri.parse("smsto:$phoneNumber"))
        intent.putExtra("sms_body", message)
        // The intent is started only if some app resolves it; otherwise the call does nothing,
        // which avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null ) {
            context.startActivity(intent)
        }
    }
}
