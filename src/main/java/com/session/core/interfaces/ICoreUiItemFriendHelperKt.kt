package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; throws if no ICoreUiItemFriendHelper is registered.
 */
val coreUiItemFriend: ICoreUiItemFriendHelper by lazy { Helpers.get(ICoreUiItemFriendHelper::class.java)!! }

@JvmName("coreUiItemFriendHelper")
fun getCoreUiItemFriend(): ICoreUiItemFriendHelper = coreUiItemFriend
