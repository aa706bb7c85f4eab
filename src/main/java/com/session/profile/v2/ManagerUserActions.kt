package com.session.profile.v2

import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.utils.FioHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool

/**
 * What the user can do with another user from the profile: befriend (unless "is_friend"),
 * unsubscribe (when "is_subscribed"), see the mutual friends.
 */
class ManagerUserActions(private val screen: BaseUIScreenProfile) {

    class DataUserAction(val title: String, val action: (() -> Unit)?)

    /** The actions for the user of the profile data. */
    fun getMainActions(data: DataResultDynamic): List<DataUserAction> {
        val userId = data.getInteger(null, "id") ?: return emptyList()
        val social = getApi().socialApi
        val list = ArrayList<DataUserAction>()
        if (data.bool("is_friend") != true) list.add(DataUserAction(getStr("add_to_friends")) { social.sendAddRequest.Send(userId) })
        if (data.bool("is_subscribed") == true) list.add(DataUserAction(getStr("unsubscribe")) { social.deleteUserSubscribe.Send(userId) })
        list.add(DataUserAction(getStr("mutual_friends")) { "/friends/mutual/$userId".runUrl() })
        return list
    }

    /** A dialog with a button per action; a tap runs the action and closes it. */
    fun showActionList(data: DataResultDynamic) {
        val dialog = DialogMessage.showNoButton(screen.context, FioHelper.getFio(data.getString(null, "name"), data.getString(null, "surname")), null)
        getMainActions(data).forEach { item ->
            dialog.addTextButton(item.title).setOnClickListener {
                dialog.hide()
                item.action?.invoke()
            }
        }
    }
}
