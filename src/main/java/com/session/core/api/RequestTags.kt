/*
 * Fetches the user's tags from "users/tags" and keeps their ids in listOfIds, which hasTag
 * queries. The list is rebuilt lazily from cache in getCacheData, after a successful network load
 * in sendSync, and edited locally by setTagLocal. clearCacheData empties it together with Tags and
 * the throttle timestamp. sendSync reuses the cache for 10 seconds after the last network call.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.utils.Tags
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

object RequestTags : RequestDynamic("RequestTags")
{
	private var listOfIds = arrayListOf<Int>()
	/**
	 * Decremented before the check and only while no request is pending, so starting from 3 hasTag
	 * triggers at most two Send calls (3→2 and 2→1 send, 1→0 does not).
	 */
	var maxTrying = 3
	init {
		setArrayName("items", true) }
	override fun getMethod(vararg args: Any?): com.garraria.updater.EMethod {
		return com.garraria.updater.EMethod.Get
	}

	override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "users/tags"

	override fun getContainer(vararg args: Any?): Any?
	{
		return null
	}

	fun hasTag(integer: Int?): Boolean
	{
		// On the test domain the parse-log tag always counts as present.
		if(integer?.equals(Tags.TAG_PARSELOG.id) == true && Core.TestDomain.get())
		{
			return true
		}
		else if(hasCache())
		{
			return listOfIds.contains(integer)
		}
		else if(com.session.core.Core.token.hasCache())
		{
			if(!hasRequest() && --maxTrying > 0)
				Send()
		}

		return false
	}

	override fun isNeedSave(vararg args: Any?): Boolean {
		return true }

	override fun isSuccess(result: Request.RequestResponse<DataResultDynamic>): Boolean {
		// When arrayName is set, the response fails if getLength for that array yields the -1
		// default.
		return super.isSuccess(result) && (arrayName?.let { result.data.getLength(-1, it)?.equals(-1) != true } ?: true)
	}

	fun setTagLocal(tagId: Int, enabled: Boolean)
	{
		// Removing first keeps the id from being listed twice when it is enabled again.
		listOfIds.remove(tagId)
		if(enabled)
			listOfIds.add(tagId)
		getCacheData()?.let { SendWithResult(it, null) }
	}

	override fun clearCacheData(vararg args: Any?)
	{
		super.clearCacheData(*args)
		Tags.clear()
		listOfIds.clear()
		lastRequest = 0L
	}

	private fun createListOfIds(dynamic: DataResultDynamic)
	{
		val list = arrayListOf<Int>()
		// Each item contributes the id under colored_tag → id, with 0 as the default.
		dynamic.itterate("items") { list.add(it.getInteger(0, "colored_tag", "id")) }
		listOfIds = list
	}

	override fun getCacheData(vararg args: Any?): DataResultDynamic?
	{
		return super.getCacheData(*args)?.apply {
			if(listOfIds.isEmpty())
				createListOfIds(this)
		}
	}

	var lastRequest = 0L
	override fun sendSync(vararg args: Any): DataResultDynamic {

		val cache = getCacheData()

		if(cache==null)
			listOfIds.clear()

		val result: DataResultDynamic
		// Within 10000 ms of the last network call, and with a cache present, the cache is
		// returned and marked code 200. For example, a call 4 s after the previous one makes no
		// request.
		if(lastRequest > System.currentTimeMillis() - 10000 && cache != null)
		{
			result = cache
			result.code_raw = 200
		}
		else
		{
			// Set before the call, so a failing request also starts the 10-second window whenever
			// a cache exists.
			lastRequest = System.currentTimeMillis()
			result = super.sendSync(*args)
			if(result.isHttpOk())
			{
				createListOfIds(result)
			}
		}
		return result
	}
}
