package com.session.core.interfaces

import android.content.Context
import com.garraria.updater.DataResultDynamic

/**
 * The loyalty form of a store: finding the buyer.
 */
interface ILoyaltyFormHelper {
    /**
     * A dialog that finds a user by phone or code; [callback] gets the phone, the code and the
     * user found.
     */
    fun showSearchUserDialog(context: Context, callback: (phone: String, code: String, data: DataResultDynamic) -> Unit)
}
