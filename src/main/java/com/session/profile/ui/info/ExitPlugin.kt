/*
 * Adds one exit option that reuses the listener of DataLogoutShellIcon. Its sort of 1000 puts it
 * after AdditionalOptionsPlugin, which shares its title.
 */
package com.session.profile.ui.info

import com.session.core.data.DataLogoutShellIcon
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin

class ExitPlugin :  IMySessiaPlugin(){
    override val sort: Int
        get() = 1000
    override val title: String
        get() = "additional_options".str

    override fun getOptions(list: ArrayList<Any>) {
        list.add( DataItemOption("exit".str, listener = DataLogoutShellIcon().listener))
    }

}
