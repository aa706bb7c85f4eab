/*
 * Builds the general options section of the profile screen. It always adds a profile entry and a
 * language picker. It then adds up to three links, each gated on app type, role or tag flags, and
 * on whether Urls can run its pattern. Sort 0 puts it ahead of ExitPlugin, which shares this
 * title.
 */
package com.session.profile.ui.info

import com.session.core.AppType
import com.session.core.Urls
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.runUrl
import com.session.core.utils.RoleHelper
import com.session.core.utils.Tags
import com.garraria.AppResources

class AdditionalOptionsPlugin :  IMySessiaPlugin(){
    override val sort: Int
        get() = 0
    override val title: String
        get() = "additional_options".str

    override fun getOptions(list: ArrayList<Any>) {
        // takeIf yields null outside the client app, so the label key falls back to
        // "user_profile"; both labels open /profile.
        list.add( DataItemOption(AppResources.getStr("my_profile".takeIf { AppType.current.isClient() } ?: "user_profile")) {
            "/profile".runUrl()
        })

        list.add( DataItemOption(AppResources.getStr("select_language")) {
            "/language/select".runUrl()
        })

        // The cashback settings link needs all three: a cashier role, TAG_ROSSCONGRESS off and a
        // runnable pattern.
        if (RoleHelper.isCashierRole() && !Tags.TAG_ROSSCONGRESS.get() && Urls.canRunPattern("/kicks/settings")) {
            list.add(DataItemUserInfoLink(
                "business_menu_cashback_icon_title".str, "/kicks/settings"
            ))
        }

        // Lessons need a runnable pattern plus either the business app or TAG_LESSONS set.
        if (Urls.canRunPattern("/lessons") && (AppType.BUSINESS.isCurrent || Tags.TAG_LESSONS.get() as Boolean)) {
            list.add(DataItemUserInfoLink("lessons_title".str, "/lessons"))
        }

        // The tasks link appears only in the client app with TAG_MLM_MENU on and /task runnable.
        if (AppType.current.isClient() && Tags.TAG_MLM_MENU.get() as Boolean) {
            if (Urls.canRunPattern("/task")) {
                list.add(
                    DataItemUserInfoLink(
                        "icon_menu_tasks".str,
                        "/task"
                    )
                )
            }
        }
    }

}
