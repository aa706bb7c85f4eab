/*
 * Connects the friend-item UI module to the app. Constructing it registers one shared UIItemFriend
 * creator with ListVisualizer under each of seven subtype keys. onLoad then publishes the instance
 * under the ICoreUiItemFriendHelper name, so other code can read those same keys.
 */
package com.session.core_ui_item_friend

import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ICoreUiItemFriendHelper
import com.garraria.modules.Helpers
import com.garraria.updater.ListVisualizer

class ModuleLoader: ICoreModuleLoader(), ICoreUiItemFriendHelper {
    /**
     * Each subtype string is also a ListVisualizer key, so renaming one changes which list items
     * this module builds.
     */
    override val SubtypeCardFriend: String = "UIScreenFriendsSubtypeCardFriend"
    override val SubtypeCardFriendsUser: String = "UIScreenFriendsSubtypeCardFriendsUser"
    override val SubtypeCardFriendPhBook: String = "UIScreenFriendsSubtypeCardFriendPhBook"
    override val SubtypeCardFriendRequest: String = "UIScreenFriendsSubtypeCardFriendRequest"
    override val SubtypeCardFriendRequestRow: String = "UIScreenFriendsSubtypeCardFriendRequestRow"
    override val SubtypeTitleFriendsRow: String = "UIScreenFriendsSubtypeTitleFriendsRow"
    override val SubtypeSubscribe: String = "UIScreenFriendsSubtypeSubscribe"

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.ICoreUiItemFriendHelper", this)
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so the subtype properties
     * above are already set here; moving this block above them would register null keys.
     */
    init {
        // One creator instance is shared by all seven registrations.
        val creator = ListVisualizer.ItemCreator {
            UIItemFriend(it)
        }

        ListVisualizer.Register(SubtypeCardFriend, creator)
        ListVisualizer.Register(SubtypeCardFriendsUser, creator)
        ListVisualizer.Register(SubtypeCardFriendPhBook, creator)
        ListVisualizer.Register(SubtypeCardFriendRequest, creator)
        ListVisualizer.Register(SubtypeCardFriendRequestRow, creator)
        ListVisualizer.Register(SubtypeTitleFriendsRow, creator)
        ListVisualizer.Register(SubtypeSubscribe, creator)
    }
}
