package com.garraria.updater

import java.io.Serializable

/**
 * Four requests sent as one, in turn, with args = (arguments of each request, in order); it stops
 * at the first failure. The result is cached only by the requests themselves.
 */
@Suppress("UNCHECKED_CAST")
class FourRequest<A : Serializable, B : Serializable, C : Serializable, D : Serializable>(
    name: String,
    val request1: Request<A>,
    val request2: Request<B>,
    val request3: Request<C>,
    val request4: Request<D>
) : Request<FourRequest.Data<A, B, C, D>>(Data::class.java as Class<Data<A, B, C, D>>, name) {

    /** The results of the four requests. */
    class Data<A, B, C, D>(results: Array<Serializable?>, hasError: Boolean = false) : DataMultiRequest(results, hasError) {
        val data1: A? get() = results[0] as A?
        val data2: B? get() = results[1] as B?
        val data3: C? get() = results[2] as C?
        val data4: D? get() = results[3] as D?
    }

    private val requests: Array<Request<*>> get() = arrayOf(request1, request2, request3, request4)

    override fun getCacheType() = CACHE_NONE

    override fun isSuccess(result: RequestResponse<Data<A, B, C, D>>) = result.data?.hasError == false

    override fun sendSync(vararg args: Any?): Data<A, B, C, D> {
        val responses = sendAll(requests, args)
        val failed = firstFailed(responses)
        return Data<A, B, C, D>(Array(4) { responses[it]?.data as Serializable? }, failed != null).apply {
            error = errorOf(failed)
        }
    }

    override fun getCacheData(vararg args: Any?): Data<A, B, C, D>? {
        val results = Array(4) { requests[it].getCacheData(*subArgs(it, args)) ?: return null }
        return Data(results as Array<Serializable?>)
    }

    override fun hasMemoryCacheData(vararg args: Any?) =
        requests.withIndex().all { (i, r) -> r.hasMemoryCacheData(*subArgs(i, args)) }
}
