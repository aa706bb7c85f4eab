/*
 * Builds the list of developer and admin settings rows that a settings screen renders, where each
 * row is a label, an optional value and a click handler. Rows are added in a fixed order, and
 * which ones appear depends on the developer flags in Core and on the role checks in
 * ParseConfigHelper. Some handlers change stored flags or the Parse login. They then send
 * RequestUpdateSettings so that the list can be rebuilt and show the new values.
 */
package com.session.parse

import com.parse.ParseUser
import com.session.core.Core
import com.session.core.Events
import com.session.core.api.RequestProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.DataItemSetting
import com.session.core.interfaces.ICustomSettingsListGetter
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.parse.dialog.DialogParseLogin
import com.session.parse.ui.UIScreenAdminAllFiles
import com.session.parse.ui.UIScreenAdminDevs
import com.session.parse.ui.UIScreenAdminIssues
import com.session.parse.ui.UIScreenParseAllLogs
import com.session.parse.ui.UIScreenParseConfigs
import com.session.parse.ui.UIScreenParseErrorHistory
import com.session.parse.ui.UIScreenParseLogs
import com.session.parse.ui.UIScreenParseSupportMessages
import com.session.parse.ui.UIScreenParseUsers
import com.garraria.EventsUtils
import com.garraria.modules.Helpers

object SettingsHelper {

    /**
     * Event id sent after any handler changes state that the rows display; created lazily on first
     * access.
     */
    val RequestUpdateSettings by lazy { EventsUtils.Id("RequestUpdateSettings") }

    @JvmStatic
    fun List(): ArrayList<DataItemSetting> {
        val res: ArrayList<DataItemSetting> = arrayListOf()

        // When Core.Developer is false, none of the rows below are added and an empty list is
        // returned.
        if (Core.Developer.get()) {
            if(ParseConfigHelper.IsAdvancedUser()) {
                res.add(DataItemSetting(getStr("support")) { view ->
                    toContent(UIScreenParseSupportMessages.Create(view.context))
                })

                // The member id falls back to an empty string when cacheData or its member_id is
                // null.
                res.add(DataItemSetting("Мои логи") { view ->
                    EventsUtils.Event(Events.toContentUI, UIScreenParseLogs.Create(view.context,
                        RequestProfile.cacheData?.member_id ?: ""
                    ))
                })

                res.add(DataItemSetting("Все логи") { view ->
                    EventsUtils.Event(Events.toContentUI, UIScreenParseAllLogs(view.context))
                })

                res.add(DataItemSetting("Files") { view ->
                    toContent(UIScreenAdminAllFiles(view.context))
                })

                res.add(DataItemSetting("Issues") { view ->
                    toContent(UIScreenAdminIssues(view.context))
                })

                res.add(DataItemSetting("Devs") { view ->
                    toContent(UIScreenAdminDevs(view.context))
                })
            }


            // The exception is not caught here, so it propagates out of the click handler.
            res.add(DataItemSetting("Crash me baby") { view ->
                throw Exception("Test crash!")
            })

            // Plugin rows are appended in the order Helpers.plugins returns them. A plugin whose
            // list is null adds nothing.
            Helpers.plugins(ICustomSettingsListGetter::class.java).forEach { src ->
                src.list?.apply {
                    res.addAll(this)
                }
            }

            if (ParseConfigHelper.IsAdmin()) {
                res.add(DataItemSetting("Пользователи") { view ->
                    toContent(UIScreenParseUsers(view.context))
                })
            }

            // The row's value is the current Parse user's username, read when the list is built.
            // It is not updated until the list is rebuilt.
            res.add(DataItemSetting("Parse User", ParseUser.getCurrentUser().username) { view ->
                DialogParseLogin(view.context).apply {
                    setCallback { login, pass ->
                        showProgress()
                        // The result callback hides the progress and requests a refresh whether or
                        // not login succeeded, because user and e are not inspected.
                        ParseUser.logInInBackground(
                            login,
                            pass
                        ) { user, e ->
                            hideProgress()

                            sendEvent(RequestUpdateSettings)
                        }
                    }
                }.show()
            })

            // A super developer gets the config, error and cleanup rows. Everyone else gets a
            // single row that opens DialogSuperAdmin.
            if (Core.SuperDeveloper.get()) {
                res.add(DataItemSetting("Конфиги") { view ->
                    toContent(UIScreenParseConfigs.Create(view.context))
                })
                res.add(DataItemSetting("Ошибки") { view ->
                    toContent(UIScreenParseErrorHistory.Create(view.context))
                })
                // The value shows the flag's state at build time. For example, when the flag is
                // false the row reads "no", a click saves true, and the refresh rebuilds the row
                // as "yes".
                res.add(DataItemSetting(
                    "Быстрая очистка parse-базы",
                    if (Core.FastAdminRemoveOld.get()) getStr(
                        "yes"
                    ) else getStr("no")
                ) { view ->

                    Core.FastAdminRemoveOld.apply {
                        // The current value is read and the inverse saved in one step, so every
                        // click toggles the flag.
                        save(!get())
                    }

                    sendEvent(RequestUpdateSettings)
                })
                res.add(DataItemSetting(
                    "Удалять все логи юзеров",
                    if (Parse.AdminRemoveAllUsersLogs.get()) getStr(
                        "yes"
                    ) else getStr("no")
                ) { view ->

                    Parse.AdminRemoveAllUsersLogs.apply {
                        save(!get())
                    }

                    sendEvent(RequestUpdateSettings)
                })
                // Saving false here means the rebuilt list takes the else branch, so the "Еще" row
                // replaces all the super-developer rows.
                res.add(DataItemSetting("Выход из админа") {
                    Core.SuperDeveloper.save(false)
                    sendEvent(RequestUpdateSettings)
                })
            } else {
                res.add(DataItemSetting("Еще") { view ->
                    DialogSuperAdmin(view.context).show()
                })
            }
        }

        return res
    }
}
