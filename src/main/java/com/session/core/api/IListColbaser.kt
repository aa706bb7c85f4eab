/*
 * Defines the hooks a list request consults to build its URL and container, tell whether more
 * pages exist, shape refresh and load-more arguments, merge and post-process responses, trim
 * memory and set up storage. The defaults pass input through, report no more pages, or do nothing.
 */
package com.session.core.api

import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

abstract class IListColbaser {
    open fun getUrl(url: String, vararg args: Any): String {
        return url
    }

    open fun getContainer(container: String?, vararg args: Any): Any? {
        return container
    }
    /**
     * Must be assigned before any hook that reads it runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var request: SimpleRequestDynamic

    open fun hasMore(vararg args: Any): Boolean {
        return false
    }

    open fun getUpdateArgs(vararg args: Any): Array<out Any> {
        return arrayOf(*args)
    }

    open fun getDownUpdateArgs(vararg args: Any): Array<out Any> {
        return arrayOf(*args)
    }

    /**
     * By default the fresh response fully replaces the old data.
     */
    open fun onMerge(oldData: DataResultDynamic, r: Request.RequestResponse<DataResultDynamic>): DataResultDynamic {
        return r.data
    }
    open fun sendSync(data: DataResultDynamic, vararg args: Any): DataResultDynamic {
        return data
    }

    open fun onSuccess(result: Request.RequestResponse<DataResultDynamic>) {}

    open fun trimMemoryIfNeed(vararg args: Any) {}
    open fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any) {}
}
