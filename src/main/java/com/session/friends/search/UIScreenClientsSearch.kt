/*
 * Lists the clients found for the typed text; the base screen calls search only with trimmed,
 * non-blank text, which becomes the request's single argument.
 */
package com.session.friends.search

import android.annotation.SuppressLint
import android.content.Context
import com.session.friends.api.FriendsApi

/**
 * Finds the business's clients by a text.
 */
@SuppressLint("ViewConstructor")
class UIScreenClientsSearch(context: Context) : BaseUIScreenUsersSearch(context, "clients", "/clients/search") {
    override fun search(query: String) {
        setList(FriendsApi.clientsSearch, rowSubtype, query)
    }
}
