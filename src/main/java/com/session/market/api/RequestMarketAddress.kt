/*
 * Keeps one market delivery address in sync with the server and caches the result between calls.
 * sendSync either reloads the saved address, or, when given an address body, creates it with POST
 * or updates it with PUT through the nested dynamic request, whose first argument picks the HTTP
 * method and URL. A cached result supplies the known server id; without a cache the address list
 * is fetched first. Success returns the cached result with code 200 and an empty JSON body.
 * Failure returns a fresh result carrying the server code and body, or null when neither was
 * captured.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.market.data.DataResultMarketAddress
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestMarketAddress : Request<DataResultMarketAddress>(DataResultMarketAddress::class.java, "RequestMarketAddress") {
	private var subrequest = RequestMarketDeliveryAddresses()

	override fun getCacheType(): Int {
		return 1
	}

	override fun isSuccess(result: RequestResponse<DataResultMarketAddress?>): Boolean {
		return result.data?.isHttpOk == true
	}

	override fun isNeedSave(vararg args: Any?): Boolean {
		return true
	}

	override fun sendSync(vararg args: Any?): DataResultMarketAddress? {
		// With args: send the address (args[0]) to the server.
		// Without args: only reload the saved address from the server.

		var success = false
		var code_raw: Int? = null
		var body: String? = null

		// Starts from the cached result, or a new one with inOffice true; inOffice is cleared
		// after a successful save and set again when the server list comes back empty.
		val result: DataResultMarketAddress = cacheData ?: DataResultMarketAddress().apply { inOffice = true }

		when {
			args.isNotEmpty() -> {
				when {
					hasCache() -> {
						// update the known address, or create a new one when there is no id
						val id = result.serverData?.getInteger(null, "id")
						// A cached result with no stored id means nothing was saved yet, so the
						// address is created rather than updated.
						val response = if (id == null) {
							subrequest.SendInline(EMethod.Post, args[0])
						} else {
							subrequest.SendInline(EMethod.Put, id, args[0])
						}!!
						if (response.isOk) {
							result.inOffice = false
							result.serverData = response.data.getItem("id", "", "items")
							success = true
						} else {
							code_raw = response.data.code_raw
							body = response.data.toString()
						}
					}
					else -> {
						// 1. update data from server
						subrequest.SendInline(EMethod.Get).also { response ->
							when {
								!response.isOk -> {
									// Not updated
								}
								else -> {
									// getLength falls back to -1 when "items" can't be read; -1 is
									// reported as code 600 with the raw body, while 0 still goes
									// on to create the address with POST.
									val c: Int = response.data.getLength(-1, "items")!!
									if (c > 0) {
										result.serverData = response.data.getItem("id", "", "items", 0)
									}
									when (c) {
										-1 -> {
											code_raw = 600
											body = response.data.toString()
										}
										else -> {
											// 2. create or update the address
											val serverData = result.serverData
											val sent = if (serverData == null) {
												subrequest.SendInline(EMethod.Post, args[0])
											} else {
												subrequest.SendInline(EMethod.Put, serverData.getInteger(0, "id"), args[0])
											}
											if (!sent.isOk) {
												code_raw = sent.data.code_raw
												body = sent.data.toString()
											} else {
												result.inOffice = false
												result.serverData = sent.data.getItem("id", "", "items")
												success = true
											}
										}
									}
								}
							}
						}
					}
				}
			}

			else -> {
				subrequest.SendInline(EMethod.Get).also { response ->
					when {
						!response.isOk -> {
							// err yet unfold
						}

						else -> {
							val c: Int = response.data.getLength(-1, "items")!!

							when {
								c > 0 -> {
									// Takes inOffice from the cache, not from the working result:
									// a cached false stays false, and no cache gives false.
									result.inOffice = getCacheData()?.inOffice ?: false
									result.serverData = response.data.getItem("id", "", "items", 0)
									success = true
								}

								c == 0 -> { // new or already empty
									result.inOffice = true
									result.serverData = null
									success = true
								}

								else -> {
									// c == -1: nothing was read
								}
							}
						}
					}
				}
			}
		}
		return when {
			success -> result.also {
				it.code_raw = 200
				it.body = "{}"
			}

			// Failure details come back only when both code and body were set; a failed GET leaves
			// both null, so the caller gets null.
			code_raw != null && body != null -> DataResultMarketAddress().also {
				it.code_raw = code_raw
				it.body = body
			}

			else -> null
		}
	}

	class RequestMarketDeliveryAddresses : RequestDynamic() {
		init {
			this.setArrayName("items", true)
		}

		override fun getMethod(vararg args: Any?): EMethod {
			return args[0] as EMethod
		}

		override fun getUrl(vararg args: Any?): String {
			return when (args[0] as EMethod) {
				// Only PUT appends the id (args[1]) to the path; GET and POST use the collection
				// URL.
				EMethod.Put -> CoreConst.Domain() + "market/delivery-addresses/" + args[1]
				else -> CoreConst.Domain() + "market/delivery-addresses"
			}
		}

		// args: Put -> (method, id, body), Post -> (method, body)
		override fun getContainer(vararg args: Any?): Any? {
			val method = args[0] as EMethod
			return when (method) {
				EMethod.Put -> args[2].toString()
				EMethod.Post -> args[1].toString()
				else -> null
			}
		}
	}
}
