/*
 * Builds a developer and admin menu from DataItemAction entries, each with a label, an optional
 * validator that decides whether it is shown, a tap listener and an optional long-press action.
 * The public perform(context) keeps the main entries whose validator passes or is null and hands
 * them to the private perform. That method lays them out in a two-column dialog, runs the chosen
 * entry with the view's context and hides the menu. The itemOther entry reopens the same dialog
 * with a second group of entries. Two pieces of state are shared: the persisted lastChosedUrls
 * list, and the in-memory traceStarted flag that pairs the start and stop trace entries.
 */
package com.session.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Debug
import android.view.View
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.api.RequestTags
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogBuilderLayout
import com.session.core.dialog.DialogBuilderStyle
import com.session.core.dialog.DialogCustomDomain
import com.session.core.dialog.DialogEditUrl
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.ProgressDialogView
import com.session.core.dialog.showProgress as showRequestProgress
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.displayHeight
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.notEmpty
import com.session.core.extensions.showProgress
import com.session.core.extensions.withMaxLength
import com.session.core.interfaces.DataItemSetting
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.parseHelper
import com.session.core.runUrl
import com.session.core.ui.UIEditor
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.garraria.AdvancedLogging
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.modules.Helpers
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper
import com.garraria.updater.Request
import java.io.Serializable
import java.lang.reflect.Field
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

/**
 * All entries are built once, when the object is first accessed; validators are evaluated again
 * each time a menu is opened.
 */
object AdminActionHelper {

    /**
     * The stored TestDomain value is cast to Boolean, so this entry and itemReleaseBD are
     * complementary: for a given value, exactly one of them passes its validator.
     */
    private val itemTestBD = DataItemAction("На тестовую", {
        val test = Core.TestDomain.get()
        test as Boolean == false
    }, listener = { ctx ->
        DialogCustomDomain(ctx).show()
    })

    /**
     * The flag is saved before the user cache is cleared and the app is restarted through Splash,
     * so the restarted app reads the new domain setting.
     */
    private val itemReleaseBD = DataItemAction("На боевую", {
        val test = Core.TestDomain.get()
        test as Boolean == true
    }, listener = { ctx ->
        Core.TestDomain.save(false)
        Core.cleanUserCache(reason = "db")
        CoreStarter.Splash(ctx)
    })

    /**
     * Pressing OK clears HistoryHelper, so closing this dialog with OK also wipes the history it
     * shows; the scroll area is the display height minus d250.
     */
    internal val itemNav = DataItemAction("Навигация", listener = { ctx ->
        DialogMessage.show(ctx, "Навигация", "", false, "OK", { HistoryHelper.clear() })
                .addScrollableString(CharsStyler.simple(HistoryHelper.toHistoryString(), 10, Color.BLACK), displayHeight - Dimens.d250).deleteImageBlock()
    })


    /**
     * The first action lists only log lines containing "ErrorScripts"; the second lists every
     * line, highlights the current screen's lines and adds a search field.
     */
    @SuppressLint("DefaultLocale")
    private val itemLogs = DataItemAction("Логи", null, { ctx ->
        showProgress()
        // Both lists are filled in the first executeHttp block and read in the second; each script
        // adds exactly one display entry, so list position i always matches scripts[i].
        val data = ArrayList<CharSequence>()
        val scripts = ArrayList<String>()
        ThreadHelper.executeHttp({
            // reversed() puts the last entries of queueLastLog at the top of the list.
            scripts.addAll(LoggerCore.queueLastLog.reversed()
                    .filter { it.contains("ErrorScripts") })
            scripts.forEach {
                // Only the displayed text is cut to 500 characters; scripts keeps the full line
                // for the detail dialog and for copying.
                data.add(CharSequenceFactory.chars().size(9).color(Color.BLACK).text(it.withMaxLength(500)))
            }
            data
        }) {
            hideProgress()
            UIArrayRecycle(ctx).apply {
                setAdapter(data)
                setOnItemClick { view, i, o ->
                    showDataText(ctx, scripts[i])
                }
                setOnItemLongClick { view, i, o ->
                    scripts[i].copyToClipboard(true)
                }
                DialogMessage.show(ctx, "Log Scripts", "", false, "OK", { })
                        .addCustomView(this, displayHeight - Dimens.d250).deleteImageBlock().setWidthStyle(DialogWidth.Big)
            }
        }
    }, { ctx ->
        val smallProgress = ProgressDialogView<Serializable>(ctx).apply { show() }
        // The same index alignment applies here: one data entry per script, in the same order.
        val data = ArrayList<CharSequence>()
        val scripts = ArrayList<String>()
        // Without a current screen with an in-app url, no line is highlighted. The trailing newline means
        // only log lines that start with that url followed by a line break are highlighted.
        val host = BaseApp.currentScreen?.getFullInAppUrl()?.let {
            "$it\n"
        }
        ThreadHelper.executeHttp({
            scripts.addAll(LoggerCore.queueLastLog.reversed())
            // lines of the current screen are highlighted
            scripts.map {
                // map is used only for its side effect; a matching line gets a medium size-10
                // style, every other line a size-9 style.
                data.add(if (host != null && it.startsWith(host)) CharSequenceFactory.chars().medium().size(10).color(Color.BLACK).text(it.withMaxLength(500))
                else CharSequenceFactory.chars().size(9).color(Color.BLACK).text(it.withMaxLength(500)))
            }
            data
        }) {
            smallProgress.hide()
            val list = UIArrayRecycle(ctx).apply {
                setAdapter(data)
                // Tapping opens the full, untruncated line with a share button that passes it to
                // CoreStarter.Share.
                setOnItemClick { view, i, o ->
                    DialogMessage.show(ctx, "Detail", "", false, "OK", View.OnClickListener { }, getStr("post_share").uppercase(Locale.ROOT)) {
                        CoreStarter.Share(ctx, "", scripts[i])
                    }
                            .addScrollableString(CharsStyler.simple(scripts[i], 11, Color.BLACK), displayHeight - Dimens.d250)
                            .deleteImageBlock().setWidthStyle(DialogWidth.Big)
                }
                setOnItemLongClick { view, i, o ->
                    scripts[i].copyToClipboard(true)
                }
            }
            UIEditor(ctx).apply {
                setupTheme(UIEditor.Theme.BLACK)
                setHintText("поиск")
                // Non-empty text filters rows by case-insensitive containment in the displayed,
                // length-limited text; clearing the field removes the filter.
                addTextWatcher {
                    it.toString().notEmpty()?.let {
                        list.setFilter { _, data ->
                            data is CharSequence && data.contains(it, true)
                        }
                    } ?: list.setFilter(null)
                }
            }.let { editorSearch ->
                DialogMessage.show(ctx, "Log", "", false, "OK", { }).addCustomView(editorSearch, DialogBuilderStyle(DialogBuilderLayout(top = Dimens.d0, bottom = Dimens.d30))).addCustomView(list, displayHeight - Dimens.d250).deleteImageBlock().setWidthStyle(DialogWidth.Big)
            }
        }
    })

    /**
     * Shown only to a super developer who is also an admin; the two actions open different admin
     * script screens.
     */
    private val itemScripts = DataItemAction("Скрипты", {
        Core.SuperDeveloper.get() as Boolean && parseHelper.isAdmin()
    }, { ctx ->
        "/admin/iosscripts".runUrl()
    }, { ctx ->
        "/admin/scripts".runUrl()
    })


    /**
     * Persisted recent-url list stored with the SolidFile cache type; addToLastUrlsList keeps it
     * short.
     */
    internal var lastChosedUrls = SettingHelper.Storage.Create("AdminActionHelper_LastChosedUrls", arrayListOf<String>()).apply { setCacheType(SettingHelper.CacheType.SolidFile) }

    // keeps only the three most recently chosen urls, newest last
    internal fun addToLastUrlsList(url: String) {
        // Removing before adding moves a repeated url to the end instead of duplicating it.
        // Example: [b,c,a] plus a gives [b,c,a]; [b,c,a] plus d gives [b,c,a,d], and the loop then
        // drops b to leave [c,a,d].
        lastChosedUrls.get().let {
            it.remove(url)
            it.add(url)
            while (it.size > 3) {
                it.removeAt(0)
            }
            lastChosedUrls.save(it)
        }
    }

    private val itemInAppUrls = DataItemAction("InAppUrls", listener = { ctx ->
        DialogArrayList(ctx).apply {
            setTitle("Переход по урлу")
            // The known and example urls are sorted by text. Each recent url is then inserted at
            // index 0 in medium style, which reverses their stored order, so [c,a,d] appears on
            // top as d, a, c. A recent url can also appear again in the sorted part.
            val data = mutableListOf<CharSequence>().apply {
                addAll(Urls.allUrls)
                addAll(Urls.exampleUrls)
                sortBy { it.toString() }
                lastChosedUrls.get().forEach {
                    add(0, CharSequenceFactory.chars().medium().text(it))
                }
            }
            // The height grows at d50 per row and is capped at eight rows plus d40. Example: 3
            // urls give 3*d50, while 30 urls give 8*d50+d40.
            setDataFiltered(data, min(Dimens.d50 * 8 + Dimens.d40, Dimens.d50 * data.size))
            // urls with %d or %s placeholders are edited before use
            listView.setOnItemClick { view, i, o ->
                o.toString().let {
                    // A url without placeholders is recorded and run at once; otherwise
                    // DialogEditUrl supplies the edited url to the callback, and only that edited
                    // url is recorded.
                    if (!it.contains("%d") && !it.contains("%s")) {
                        addToLastUrlsList(it)
                        Urls.runAnyUrl(view.context, it)
                    } else DialogEditUrl(view.context, it) {
                        addToLastUrlsList(it)
                        Urls.runAnyUrl(ctx, it)
                    }.show()
                }
                // hide() runs right after the edit dialog is shown, without waiting for the edit
                // to finish.
                hide()
            }
            // A long press sends the url through Notifications.onPushReceived with fixed test
            // values instead of navigating, and it is not added to the recent list.
            listView.setOnItemLongClick { view, i, o ->
                o.toString().let {
                    if (!it.contains("%d") && !it.contains("%s")) {
                        Notifications.onPushReceived(it, null, "Test", it, "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg", "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg")
                    } else DialogEditUrl(view.context, it) {
                        Notifications.onPushReceived(it, null, "Test", it, "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg", "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg")
                    }.show()
                }
                hide()
            }
            show()
        }
    })

    internal val itemLifeView = DataItemAction("LifeView", {
        Core.SuperDeveloper.get() as Boolean
    }, listener = {
        "/admin/lifeview".runUrl()
    })
    /**
     * Shown only while IsSendAlways is false; tapping it sets the flag, and no entry in this menu
     * clears it again.
     */
    private val itemSendLogs = DataItemAction("Отправлять все логи юзера", {
        !Logger.IsSendAlways
    }, listener = {
        Logger.IsSendAlways = true
    })
    private val itemTags = DataItemAction("Тэги", listener = { ctx ->
        val tags = Tags.values()
        val data = mutableListOf<DataItemSetting>().apply {
            tags.forEach {
                // Each row shows the tag name with its id on a second line; value holds the tag's
                // current state as text.
                add(DataItemSetting(CharsStyler.create(it.name).append("\n").appendWithSize(it.id.toString(), 14).get(), null).apply {
                    value = it.get().toString()
                })
            }
        }
        DialogArrayList(ctx).apply {
            setTitle("Тэги")
            // The height is half the tag count rounded up, capped at eight rows of d55. Example: 5
            // tags give ceil(2.5)=3 rows, and 20 tags give 8 rows.
            setDataFiltered(data, min(ceil(data.size / 2.0).toInt(), 8) * Dimens.d55)
            // Row i maps to tags[i] because data was built in the same order; the tag is set
            // locally to the opposite of its current state.
            listView.setOnItemClick { view, i, o ->
                tags.getOrNull(i)?.let { tag ->
                    RequestTags.setTagLocal(tag.id, !tag.get())
                }
                hide()
            }
            show()
        }
    })
    /**
     * Uses reflection to collect primitive boolean fields from Tests and AdvancedLogging;
     * get(null) and set(null) treat them as static. Descriptions for both groups come from
     * Tests.descriptionMap.
     */
    private val itemTests = DataItemAction("Тесты", listener = { ctx ->
        val data = mutableListOf<DataItemSetting>()
        val allFields = Tests::class.java.declaredFields
        val fields = mutableListOf<Field>()
        allFields.forEach {
            if (it.type == Boolean::class.javaPrimitiveType) fields.add(it)
        }
        val allAdvLoggingFields = AdvancedLogging::class.java.declaredFields
        val advLoggingFields = mutableListOf<Field>()
        allAdvLoggingFields.forEach {
            if (it.type == Boolean::class.javaPrimitiveType) advLoggingFields.add(it)
        }
        val comments = Tests.descriptionMap
        fields.forEach { field ->
            data.add(DataItemSetting((comments[field.name]?.let {
                CharsStyler.create(field.name).append("\n").appendWithSize(it, 14).get()
            } ?: field.name), null).apply {
                value = field.get(null)?.toString() ?: ""
            })
        }
        advLoggingFields.forEach { field ->
            data.add(DataItemSetting((comments[field.name]?.let {
                CharsStyler.create(field.name).append("\n").appendWithSize(it, 14).get()
            } ?: field.name), null).apply {
                value = field.get(null)?.toString() ?: ""
            })
        }
        DialogArrayList(ctx).apply {
            setTitle("Тесты")
            setDataFiltered(data, min(data.size, 8) * Dimens.d55)
            listView.setOnItemClick { view, i, o ->
                (fields.getOrNull(i) ?: advLoggingFields.getOrNull(i - fields.size))?.let { field ->
                    val state = field.get(null) as Boolean
                    field.set(null, !state)
                    // Every UIShell view found is invalidated so it redraws with the toggled flag;
                    // the dialog stays open, so several flags can be toggled in one visit.
                    ViewHelper.SearchChildren(UIShell::class.java, null).forEach { it.invalidate() }
                    if (o is DataItemSetting) o.value = (!state).toString()
                    listView.update(o)
                }
            }
            show()
        }
    })


    private val itemChooseUser = DataItemAction("Выбрать пользователя", listener = { ctx ->
        UserHelper.showUserList(ctx, true)
    })
    /**
     * Shown until multi-user mode is saved as on.
     */
    internal val itemMultiUser = DataItemAction("MultiUser", { !UserHelper.hasMultiUser.get() }, listener = {
        UserHelper.hasMultiUser.save(true)
    })
    private val itemSpeedStat = DataItemAction("Статистика скорости", listener = { ctx ->
        Urls.runAnyUrl(ctx, "/admin/speedstat")
    })
    internal val itemExit = DataItemAction("Выйти из админа", listener = {
        Core.developer.save(false)
    })
    internal val itemSettings = DataItemAction("Еще", listener = {
        "/admin".runUrl()
    })
    /**
     * Nothing is copied when there is no access token. The refresh token is appended as a
     * refresh_token query parameter only when one exists.
     */
    internal val itemCopyToken = DataItemAction("Copy token url", listener = { ctx ->
        val token = Core.token.get()
        val refreshToken = Core.refreshToken.get()
        if (token != null) {
            "https://${BaseApp.current.domain}/logintoapp?token=$token${(refreshToken?.let { "&refresh_token=$it" } ?: "")}".copyToClipboard(true)
        }
    })

    /**
     * The value is shown as its toString() text in a scrolling detail dialog with a share button.
     */
    fun showDataText(context: Context, some: Any) {
        val text = some.toString()
        DialogMessage.show(context, "Detail", "", false, "OK", { }, getStr("post_share").uppercase(Locale.ROOT)) {
            CoreStarter.Share(context, "", text)
        }
                .addScrollableString(CharsStyler.simple(text, 11, Color.BLACK), displayHeight - Dimens.d250)
                .deleteImageBlock()
    }

    /**
     * Copies only when a UINavShell is found in the activity and its current view implements
     * IScreenGetUrl with a non-null path; otherwise nothing happens.
     */
    private val itemCopyUrl = DataItemAction("Копировать урл", listener = { ctx ->
        ViewHelper.SearchInActivity(ctx, UINavShell::class.java)?.currentView?.let {
            if (it is IScreenGetUrl) it.getFullInAppUrl()?.let { path ->
                "https://${BaseApp.current.domain}/$path".copyToClipboard(true)
            }
        }
    })

    /**
     * Sends the banme request with a progress indicator and an empty result callback.
     */
    internal val itemBanMe = DataItemAction("Забань меня!", listener = { ctx ->
        api.captchaApi.banme.showRequestProgress(Request.EmptyArgs) {
        }
    })
    /**
     * Does nothing when no ICountersHelper is registered with Helpers.
     */
    private val itemDumpCounters = DataItemAction("Отправить лог каунтеров", listener = {
        Helpers.get(ICountersHelper::class.java)?.dumpAll()
    })
    /**
     * Opens a second menu with the same validator rule, where an entry with no validator is always
     * shown.
     */
    private val itemOther = DataItemAction("Еще", listener = { ctx ->
        perform(ctx, arrayOf(itemNav, itemLifeView, itemMultiUser, itemCopyToken, itemBanMe, itemExit, itemSettings).filter { it.validator?.invoke() ?: true })
    })

    /**
     * Kept only in memory; it makes start and stop trace mutually exclusive for a super developer,
     * so only one of them is shown at a time.
     */
    internal var traceStarted = false
    private val itemTraceStart = DataItemAction("Start trace", {
        Core.SuperDeveloper.get() as Boolean && !traceStarted
    }, listener = {
        Debug.startMethodTracing("some_trace")
        traceStarted = true
    })
    private val itemTraceStop = DataItemAction("Stop trace", {
        Core.SuperDeveloper.get() as Boolean && traceStarted
    }, listener = {
        Debug.stopMethodTracing()
        traceStarted = false
    })

    /**
     * The array order sets the order of the grid cells.
     */
    @JvmStatic
    fun perform(context: Context) {
        perform(context, arrayOf(itemTestBD, itemReleaseBD, itemLogs, itemScripts, itemInAppUrls, itemSendLogs, itemTags, itemTests, itemSpeedStat, itemCopyUrl, itemDumpCounters, itemTraceStart, itemTraceStop, itemChooseUser, itemOther).filter { it.validator?.invoke() ?: true })
    }

    @JvmStatic
    private fun perform(ctx: Context, params: List<DataItemAction>) {
        DialogArrayList(ctx).apply {
            setTitle("Admin")
            val list = params
            listView.setGrid(2)
            // The height uses one d60 row per two entries, rounded up. Example: 15 entries give 8
            // rows.
            setData(list, ceil(list.size / 2.0).toInt() * Dimens.d60)
            listView.setOnItemClick { view, i, o ->
                (o as? DataItemAction)?.listener?.invoke(view.context)
                hide()
            }
            listView.setOnItemLongClick { view, position, data ->
                (data as? DataItemAction)?.longClick?.run {
                    invoke(view.context)
                    hide()
                }
            }
            show()
        }
    }

}
