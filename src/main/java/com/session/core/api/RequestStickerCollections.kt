/*
 * Loads the sticker menu from "stickers/menu" with a GET authorised by Core.token, keeps the
 * result cached, and resolves sticker image URLs from the cached data.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.data.DataResultStickerCollections
import com.garraria.updater.EMethod

object RequestStickerCollections: com.garraria.updater.Request<DataResultStickerCollections>(DataResultStickerCollections::class.java, "StickerCollections")
{
	/**
	 * Empty fallback, so the URL lookups below still have an object to query before any cache
	 * exists.
	 */
	private val dumb = DataResultStickerCollections()
	override fun getCacheType(): Int {
		return 1
	}

	override fun isNeedSave(vararg args: Any?): Boolean {
		return true
	}

	/**
	 * Reads only the cache and never starts a request itself.
	 */
	fun getBigUrl(type: String, id: Int): String = (getCacheData() ?: dumb).geBigUrl(type, id)
	fun getSmallUrl(type: String, id: Int): String = (getCacheData() ?: dumb).geSmallUrl(type, id)

	override fun sendSync(vararg args: Any?): DataResultStickerCollections?
	{
		return RequestUtil.Load<DataResultStickerCollections>(
			name,
			DataResultStickerCollections::class.java,
			CoreConst.Domain() + "stickers/menu",
			EMethod.Get,
			null,
			false,
			null,
			null,
			Core.token.get(),
			false)
	}

	/**
	 * Builds the inline sticker marker: type "emoji" and id 7 give "{[emoji,7]}".
	 */
	fun createStickerText(col: DataResultStickerCollections.DataStickerCollection, sticker: DataResultStickerCollections.DataSticker): String
	{
		return "{["+col.type+","+sticker.id+"]}"
	}
}
