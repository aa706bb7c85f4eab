/*
 * Serializable record of one mutual friend: an id plus optional photo, name and surname, all
 * hashed together by FormHashCalculator, with serialVersionUID looked up by class name.
 */
package com.session.core_ui_item_friend

import com.garraria.FormHashCalculator
import com.garraria.SerialVersions as SerialVersion

import java.io.Serializable

class DataMutualFriend(
    val userId: Int,
    val photo: String?,
    val name: String?,
    val surname: String?
) : Serializable {
    override fun hashCode(): Int {
        return FormHashCalculator.Get(userId, photo, name, surname)
    }

    companion object {
        private val serialVersionUID = SerialVersion.Get("DataMutualFriend")
    }
}
