package com.session.reports.data

import com.garraria.updater.ResponceData
import java.io.Serializable

/** The filters of the reports: each one's id and name (the title of its screen). */
class DataResultFilters : ResponceData() {
    var filters: ArrayList<DataFilter>? = null

    class DataFilter : Serializable {
        var id: Int? = null
        var name: String? = null
    }
}
