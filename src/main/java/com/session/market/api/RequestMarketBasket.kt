/*
 * Calls the basket endpoint of the market given by basket_id. The Args helpers build arrays in the
 * order getUrl, getMethod and getContainer read them: id, method, then for POST the goods,
 * quantity and payment_by fields. A 204 reply is reported as 200.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestMarketBasket : RequestDynamic() {
	fun ArgsPost(basket_id: Int, goods: Int, quantity: Int, payment_by: String?): Array<Any?> {
		return arrayOf(basket_id, EMethod.Post, goods, quantity, payment_by)
	}
	fun ArgsDelete(basket_id: Int): Array<Any> {
		return arrayOf(basket_id, EMethod.Delete)
	}
	fun ArgsGet(basket_id: Int): Array<Any> {
		return arrayOf(basket_id, EMethod.Get)
	}

	override fun getMethod(vararg args: Any?): EMethod {
		// args[1] must be an EMethod, so any array not built by the Args helpers must still put
		// the id first and the method second.
		return args[1] as EMethod
	}

	override fun getUrl(vararg args: Any?): String {
		return CoreConst.Domain() + "market/" + args[0] + "/basket"
	}

	override fun getContainer(vararg args: Any?): Any? {
		// Only POST sends a JSON body; GET and DELETE send none.
		return if (getMethod(*args) == EMethod.Post) {
			JsonBuilder.create().set("goods", args[2] as Int).set("quantity", args[3] as Int)
				.set("payment_by", args[4] as String?)
		} else {
			null
		}
	}

	override fun getDomainArgsCount(): Int {
		return 1 // [Domain] + {basket_id}/basket(METHOD)
	}

	override fun sendSync(vararg args: Any): DataResultDynamic {
		return super.sendSync(*args).also { ri ->
			if (ri.code_raw == 204)
				ri.code_raw = 200
		}
	}

	public override fun getCacheType(): Int {
		return 2
	}
}
