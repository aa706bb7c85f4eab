package com.session.core.data

import com.garraria.updater.ResponceData
import java.io.Serializable

/** Accounts a report can be filtered by. */
class DataResultFilterAccounts : ResponceData() {
    var items: ArrayList<DataResultFilterAccount>? = null

    class DataResultFilterAccount : Serializable {
        var id: Int? = null
        var name: String? = null
    }
}
