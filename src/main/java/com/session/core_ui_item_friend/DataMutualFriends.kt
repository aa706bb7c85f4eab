/*
 * Serializable snapshot of one user's mutual friends: the reported total, the friends list and a
 * receive time that isActual compares with the current time to judge freshness.
 */
package com.session.core_ui_item_friend

import com.garraria.FormHashCalculator
import com.garraria.SerialVersions as SerialVersion
import com.garraria.TimeUtils

import java.io.Serializable

class DataMutualFriends(val userId: Int, val total: Int, var time: Long, val friends: List<DataMutualFriend>): Serializable {

    override fun hashCode(): Int {
        return FormHashCalculator.Get(userId, total, time, friends)
    }

    // Data stays actual for five minutes after it was received
    fun isActual() : Boolean {
        // The comparison is strict, so data exactly 300000 old already counts as stale.
        return TimeUtils.getNowLong() - time < 300000
    }

    companion object {
        private val serialVersionUID = SerialVersion.Get("DataMutualFriends")
    }
}
