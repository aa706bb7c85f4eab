/*
 * Builds one list from two requests: the profile friends request, which the list view loads, and
 * the contacts request, sent each time the screen is attached. The custom list function puts the
 * friend rows first, then a title row and the contact rows taken from the cached contacts answer.
 * When the contacts answer arrives, the adapter is reloaded so that the function runs again with
 * the new cache.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.CoreApi
import com.session.core.api.RequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.garraria.updater.DataResultDynamic

/**
 * The own friends, then the phone book contacts (sent to users/contacts, whose answer tells
 * which of them use the platform) under a title row.
 */
@SuppressLint("ViewConstructor")
class UIScreenFriendsAndContacts(context: Context) : BaseUIScreenFriends(context, "friends_and_contacts", "/friends_and_contacts") {
    private val contacts = CoreApi.Contacts

    init {
        val subtypes = getCoreUiItemFriend()
        listView.setCustomGetListFunction { r, a ->
            ArrayList<Any?>().apply {
                addAll(asRows(r.getList(*a), subtypes.SubtypeCardFriend))
                // Read from the cache on each call, so before the first contacts answer, or when
                // it has no items, only friends are listed.
                val phoneBook = (contacts.getCacheData() as DataResultDynamic?)?.createList("id", "items", subtypes.SubtypeCardFriendPhBook)
                if (!phoneBook.isNullOrEmpty()) {
                    add(DataResultDynamic.DataItemDynamic.Create(-1, subtypes.SubtypeTitleFriendsRow).apply { setString(getStr("contacts"), "title") })
                    addAll(phoneBook)
                }
            }
        }
        listView.setData(getApi().userApi.profileFriends, RequestProfile.cacheData?.id)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        contacts.Send()
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        if (contacts.hasOKEvent(eventId)) listView.reloadAdapter()
    }
}
