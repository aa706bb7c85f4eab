package com.session.core.utils

import android.content.Context
import com.session.core.Core
import com.session.core.TokenSource
import com.session.core.data.DataResultProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.garraria.EventsUtils
import com.garraria.setting.SettingHelper.Storage
import java.io.Serializable

/**
 * Several signed-in users on one device (a developer option): each user's session is kept so the
 * app can switch between them.
 */
object UserHelper {
    class DataUser(
        val memberId: String,
        val name: String,
        val token: String?,
        val refreshToken: String?,
    ) : Serializable

    @JvmField
    val hasMultiUser = Storage(EventsUtils.Id("UserHelper_hasMultiUser"), false)
    private val users = Storage(EventsUtils.Id("UserHelper_users"), ArrayList<DataUser>())

    /** Records the session of the profile just loaded (only while multi-user is on). */
    @JvmStatic
    fun checkCurrentUser(profile: DataResultProfile?) {
        if (!hasMultiUser.get()) return
        val memberId = profile?.member_id ?: return
        val list = ArrayList(users.get().filter { it.memberId != memberId })
        list.add(DataUser(memberId, FioHelper.getFio(profile.name, profile.surname), Core.Token.get(), Core.RefreshToken.get()))
        users.save(list)
    }

    /** Forgets the session of the signed-in user. */
    @JvmStatic
    fun removeCurrentUser() {
        val token = Core.Token.get() ?: return
        users.save(ArrayList(users.get().filter { it.token != token }))
    }

    /**
     * Lets the user pick one of the stored sessions (or, with withAdd, sign in another user); the
     * app then starts again as that user.
     */
    @JvmStatic
    fun showUserList(context: Context, withAdd: Boolean) {
        val list = users.get()
        val titles = list.map { it.name.ifEmpty { it.memberId } }.toMutableList()
        if (withAdd) titles.add(getStr("add_user"))
        titles.showSelector(context, getStr("select_user"), searchAble = false) { index ->
            val user = list.getOrNull(index)
            if (user != null) {
                Core.cleanUserCache(reason = "switch user")
                Core.saveToken(user.token, user.refreshToken, TokenSource.Login)
            } else {
                Core.cleanUserCache(reason = "add user")
            }
            CoreStarter.Splash(context)
        }
    }
}
