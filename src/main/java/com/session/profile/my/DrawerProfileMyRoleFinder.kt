/*
 * Finder that accepts a dynamic data item when its integer "id" field equals the role id given.
 */
package com.session.profile.my

import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int

class DrawerProfileMyRoleFinder(private val roleId: Int?) : DataResultDynamic.Finder {
    override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.Manager): Boolean {
        return obj.int("id") == roleId
    }

}
