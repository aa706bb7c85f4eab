/*
 * Contract for opening an account, a contact, or a contact editor by numeric id, with an optional
 * editor callback.
 */
package com.session.core.interfaces

import android.content.Context

interface IAccountHelper {
    fun openAccount(context: Context, id: Int)
    fun openContact(context: Context, id: Int)
    fun openEditContact(context: Context, id: Int, callBack: (() -> Unit)?)
}
