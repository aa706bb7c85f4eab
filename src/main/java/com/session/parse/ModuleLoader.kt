/*
 * Connects a Parse backend to the app's module system and serves as its IParseHelper. On load it
 * registers itself, maps admin URLs to screen classes or to private methods called by name,
 * installs Logger hooks that turn log entries into ParseObjects, and then waits for Parse
 * initialisation. Most helper calls are forwarded to ParseConfigHelper, ParseSupportHelper or
 * ParseLogHelper. The rest build ParseObjects or ParseFiles directly and save them asynchronously,
 * some on GlobalScope, so they are not tied to any screen's lifetime.
 */
package com.session.parse

import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.Keep
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestProfile
import com.session.core.components.IComponentActivity
import com.session.core.dialog.showProgress
import com.session.core.interfaces.EnumParseACL
import com.session.core.interfaces.IParseHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.session.parse.ui.UIScreenParseLifeViewEditor
import com.session.parse.ui.UIScreenParseScripts
import com.session.parse.ui.UIScreenParseScriptsIOS
import com.garraria.DeviceInfo as DeviceIdentity
import com.garraria.DeviceInfo
import com.garraria.Logger
import com.garraria.TimeUtils as TimeHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.RequestList
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ModuleLoader : IModuleLoader(), IParseHelper {
    override val name: String
        get() = "Parse"

    /**
     * All registrations finish before initParse blocks, so the helper and URL mappings already
     * exist while the thread waits for the init job.
     */
    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IParseHelper", this)
        Urls.registerUrlToMethod("/admin/scripts", this, "runnableScripts")
        Urls.registerUrlToMethod("/admin/lifeview", this, "runnableLifeView")
        Urls.registerUrlToMethod("/admin/iosscripts", this, "runnableScriptsIOS")
        Urls.registerUrlToMethod("/admin", this, "runnableSettings")
        Urls.registerUrl("/admin/files", "com.session.parse.ui.UIScreenAdminAllFiles")
        Urls.registerUrl("/admin/issues", "com.session.parse.ui.UIScreenAdminIssues")
        Urls.registerUrl("/admin/crashes", "com.session.parse.ui.UIScreenParseErrorHistory")
        Urls.registerUrl("/admin/speedstat", "com.session.parse.ui.UIScreenSpeedStat")
        initParse()
    }

    override fun checkConfigs() =
        ParseConfigHelper.Check()

    override fun checkConfigsStorageAndUpdates() =
        ParseConfigHelper.checkConfigsStorageAndUpdates()

    override fun isAdmin() =
        ParseConfigHelper.IsAdmin()

    override fun createMainComponent(activity: BaseActivity): IComponentActivity =
        ComponentActivityParseJobs(activity)

    override fun sendLastTranslations(file: File) {
        GlobalScope.launch(Dispatchers.IO) {
            val query = ParseQuery.getQuery<ParseObject>("SupportTranslations")
            query.whereEqualTo("identifier", "translations")
            // Takes only the first row whose identifier is "translations", so repeated calls keep
            // updating that single row. When the query finds no row or returns null, a new row
            // with that identifier is created instead.
            val res = query.findAsync().await()?.first?.firstOrNull()
            val parseObject = res ?: ParseObject("SupportTranslations").apply {
                put("identifier", "translations")
            }
            // The file is attached under "data" and saved with the object; no callback is passed,
            // so a failed save is not reported to the caller.
            parseObject.put("data", ParseFile(file))
            parseObject.saveInBackground()
        }
    }

    override fun getBitmapScreenshot(screenId: Int?) =
        ParseSupportHelper.getBitmapScreenshot(screenId)

    override fun sendCrashReport(segment: String, stacktrace: String) =
        ParseLogHelper.sendCrashReport(segment, stacktrace)

    override fun createRequestParseLimitOffsetDynamic(table: String, limit: Int): RequestList<DataResultDynamic> =
        RequestParseLimitOffsetDynamic(table, limit)

    override fun sendParseObject(
        table: String,
        data: DataResultDynamic,
        acl: EnumParseACL,
        callback: (Exception) -> Unit
    ) {
        // Always creates a new row in the table and never updates an existing one.
        val parseObject = ParseObject(table)
        parseObject.acl = createACL(acl)

        // Copies only the top-level keys of bodyJson; nested JSON values are stored as they are.
        for (key in data.bodyJson.keys())
            parseObject.put(key, data.bodyJson.get(key))

        parseObject.saveInBackground(SaveCallback { e -> callback(e) })
    }

    override fun sendSupportMessage(bitmap: Bitmap?, message: String) =
        ParseSupportHelper.SendSupportMessage(bitmap, message)

    /**
     * Returns a Deferred that resolves after the upload's SaveCallback fires: null if the save
     * failed, otherwise a DataResultDynamic holding the file's name and url.
     */
    override fun sendParseFileAsync(file: File) =
        GlobalScope.async(Dispatchers.Main) {
            val parseFile = ParseFile(file)
            suspendCoroutine<DataResultDynamic?> { cont ->
                parseFile.saveInBackground(SaveCallback {
                    if (it != null) {
                        cont.resume(null)
                    } else {
                        val result = DataResultDynamic().apply {
                            // setString takes the value first and the key second.
                            setString(parseFile.name, "name")
                            setString(parseFile.url, "url")
                        }
                        cont.resume(result)
                    }
                })
            }
        }

    private fun initParse() {
        // Runs ParseConfigHelper.Check on every logging decision, then sends when any of these is
        // true: a segment is given, IsSendAlways is set, no member id is known, or TAG_PARSELOG is
        // enabled. For example, a logged-in member with no segment, both flags off and the tag off
        // gets nothing sent.
        Logger.isNeedSend = { segment, _, _ ->
            ParseConfigHelper.Check()

            segment != null ||
                    Logger.IsSendAlways ||
                    !RequestProfile.hasMemberId() ||
                    Tags.TAG_PARSELOG.get()
        }
        Logger.getMemberId = {
            RequestProfile.cacheData?.member_id
        }
        // Builds one row per log entry. The time uses a numeric zone offset such as +0300, and url
        // and member_id are added only when present. Only tables whose name contains "Error" also
        // get "screen", the simple class names of the IScreen views found, joined with ";".
        Logger.sendOperation = { table, text, segment, memberId ->
            val parseObject = ParseObject(table)
            parseObject.put("time", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(TimeHelper.now))
            parseObject.put("text", text)
            segment?.run { parseObject.put("segment", this) }
            parseObject.put("build", DeviceInfo.appVersionCode)
            parseObject.put("ua", DeviceInfo.userAgent)
            parseObject.put("app", DeviceInfo.packageName)
            BaseApp.currentScreen?.run {
                // Added only when there is a current screen and getFullInAppUrl resolves it to a
                // non-null url.
                getFullInAppUrl(this)?.let { parseObject.put("url", it) }
            }
            if (memberId != null)
                parseObject.put("member_id", memberId)
            Build.VERSION.RELEASE?.let {
                // Combines the OS release and the device name into one field, for example "13
                // Pixel 7".
                parseObject.put("android_version", it + " " + DeviceInfo.deviceName)
            }
            parseObject.put("account", "")
            parseObject.put("device", DeviceIdentity.ID())
            if (table.contains("Error"))
                parseObject.put("screen",
                        ViewHelper.SearchChildren(IScreen::class.java, null).joinToString(";") { it.javaClass.simpleName })

            parseObject.saveInBackground()
        }

        // Blocks the calling thread until Parse.initParseJob completes. The Logger hooks are
        // installed before this point, so entries logged during the wait already go through them.
        runBlocking {
            Parse.initParseJob.join()
        }
    }

    // The runnable* methods are invoked by name through Urls.registerUrlToMethod
    @Keep
    private fun runnableScriptsIOS() {
        // Each runnable method does nothing when the current activity has no UINavShell.
        val shell = ViewHelper.SearchInCurrentActivity(UINavShell::class.java) ?: return
        // Shows progress while the iOS configs load, then opens the editor for the "scriptArray"
        // entry; if there is no such entry, no screen is opened.
        Parse.parseConfigsIOS.showProgress(Request.EmptyArgs) {
            it.items
                .firstOrNull { item -> item.parseObject.getString("key") == "scriptArray" }
                ?.also { dataParseConfigs ->
                    toContent(UIScreenParseScriptsIOS(shell.context, dataParseConfigs))
                }
        }
    }

    @Keep
    private fun runnableScripts() {
        val shell = ViewHelper.SearchInCurrentActivity(UINavShell::class.java) ?: return
        // Uses the same "scriptArray" lookup as the iOS variant, but reads Parse.parseConfigs and
        // opens a different screen.
        Parse.parseConfigs.showProgress(Request.EmptyArgs) {
            it.items
                .firstOrNull { item -> item.parseObject.getString("key") == "scriptArray" }
                ?.also { dataParseConfigs ->
                    toContent(UIScreenParseScripts.Create(shell.context, dataParseConfigs))
                }
        }
    }

    @Keep
    private fun runnableLifeView() {
        val shell = ViewHelper.SearchInCurrentActivity(UINavShell::class.java) ?: return
        // Looks up the "lifeView" config entry instead of "scriptArray"; if it is missing, nothing
        // is shown.
        Parse.parseConfigs.showProgress(Request.EmptyArgs) {
            it.items
                .firstOrNull { item -> item.parseObject.getString("key") == "lifeView" }
                ?.also { dataParseConfigs ->
                    toContent(UIScreenParseLifeViewEditor.Create(shell.context, dataParseConfigs))
                }
        }
    }

    @Keep
    private fun runnableSettings() {
        val shell = ViewHelper.SearchInCurrentActivity(UINavShell::class.java) ?: return
        // Unlike the other runnables, this one fetches nothing first and adds the settings screen
        // straight to the shell.
        shell.addContent(UIScreenSettings(shell.context))
    }
}
