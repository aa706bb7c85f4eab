package com.session.core.api

/**
 * Named cached URL request that always asks for its results to be saved.
 */
object RequestUrlCached: BaseRequestUrl("RequestUrlCached_v2"){

    override fun isNeedSave(vararg args: Any): Boolean {
        return true
    }

}
