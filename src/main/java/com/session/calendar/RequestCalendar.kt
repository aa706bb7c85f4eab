/*
 * Calendar request that fills no list itself: sendSync asks every calendar plugin for data between
 * two date strings taken from the arguments, then waits for all their jobs on the IO dispatcher.
 * Send and SendInline store the plugin lookup in the plugins field on first use, and sendSync
 * reuses that field or looks the plugins up again without storing them. The result returned is a
 * new DataResultCalendar that this code never fills.
 */
package com.session.calendar

import com.session.core.interfaces.ICalendarPlugin
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object RequestCalendar : Request<DataResultCalendar>(DataResultCalendar::class.java,
    "Calendar"), IListRequest {

    override fun getCacheType(): Int = 2

    override fun hasMore(vararg args: Any): Boolean = false
    override fun isNeedSave(vararg args: Any): Boolean = false
    override fun getList(vararg args: Any): ArrayList<*> = ArrayList<Any>()
    override fun getUpdateArgs(vararg args: Any): Array<Any> = Args(*args)
    override fun getDownUpdateArgs(vararg args: Any): Array<Any> = emptyArray()
    override fun getDomainArgsCount(): Int = 2


    private var plugins: List<ICalendarPlugin>? = null

    override fun Send(vararg args: Any): Int {
        plugins = plugins ?: Helpers.plugins(ICalendarPlugin::class.java)
        return super.Send(*args)
    }

    override fun SendInline(vararg a: Any): Request.RequestResponse<DataResultCalendar> {
        plugins = plugins ?: Helpers.plugins(ICalendarPlugin::class.java)
        return super.SendInline(*a)
    }

    override fun sendSync(vararg args: Any?): DataResultCalendar? {
        // date1 and date2 are arguments 0 and 1; both must be non-null whenever at least one
        // plugin exists, or the !! below throws.
        val date1 = get(0, *args) as String?
        val date2 = get(1, *args) as String?
        val ret = DataResultCalendar()


        val plugins = plugins ?: Helpers.plugins(ICalendarPlugin::class.java)
        // each plugin starts its own job; wait for all of them to finish
        runBlocking(Dispatchers.IO) {
            plugins.map {
                it.requestData(date1!!, date2!!)
            }.forEach { it.join() }
        }
        return ret
    }
}
