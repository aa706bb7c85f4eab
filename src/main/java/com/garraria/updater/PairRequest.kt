package com.garraria.updater

import java.io.Serializable

/**
 * Two requests sent as one, one after the other, with args = (arguments of the first, arguments
 * of the second); a value that is not an array is the only argument. With fullLoadFirst false the
 * first request is not sent when it has cached data. The result is cached only by the two
 * requests themselves.
 */
@Suppress("UNCHECKED_CAST")
class PairRequest<A : Serializable, B : Serializable>(
    name: String,
    val request1: Request<A>,
    val request2: Request<B>,
    val fullLoadFirst: Boolean = true
) : Request<DataPairRequest<A, B>>(DataPairRequest::class.java as Class<DataPairRequest<A, B>>, name) {

    override fun getCacheType() = CACHE_NONE

    override fun isSuccess(result: RequestResponse<DataPairRequest<A, B>>) = result.data?.hasError == false

    override fun sendSync(vararg args: Any?): DataPairRequest<A, B> {
        val cached = if (fullLoadFirst) null else request1.getCacheData(*subArgs(0, args))
        val responses: Array<RequestResponse<*>?> =
            if (cached != null) arrayOf(null, request2.SendInline(*subArgs(1, args)))
            else sendAll(arrayOf(request1, request2), args)
        val failed = firstFailed(responses)
        return DataPairRequest(cached ?: responses[0]?.data as A?, responses[1]?.data as B?, failed != null).apply {
            error = errorOf(failed)
        }
    }

    override fun getCacheData(vararg args: Any?): DataPairRequest<A, B>? {
        val data1 = request1.getCacheData(*subArgs(0, args)) ?: return null
        val data2 = request2.getCacheData(*subArgs(1, args)) ?: return null
        return DataPairRequest(data1, data2)
    }

    override fun hasMemoryCacheData(vararg args: Any?) =
        request1.hasMemoryCacheData(*subArgs(0, args)) && request2.hasMemoryCacheData(*subArgs(1, args))
}

/** The arguments of the request at index from the arguments of a multi request. */
internal fun subArgs(index: Int, args: Array<out Any?>): Array<Any?> = when (val a = args.getOrNull(index)) {
    null -> arrayOf()
    is Array<*> -> arrayOf(*a)
    else -> arrayOf(a)
}

/** Sends the requests in turn on this thread and stops at the first failure. */
internal fun sendAll(requests: Array<Request<*>>, args: Array<out Any?>): Array<Request.RequestResponse<*>?> {
    val responses = arrayOfNulls<Request.RequestResponse<*>>(requests.size)
    for (i in requests.indices) {
        val response = requests[i].SendInline(*subArgs(i, args))
        responses[i] = response
        if (!response.isOk) break
    }
    return responses
}

internal fun firstFailed(responses: Array<Request.RequestResponse<*>?>): Request.RequestResponse<*>? =
    responses.firstOrNull { it != null && !it.isOk }

/** The error text of a failed response (null: use the generic one). */
internal fun errorOf(failed: Request.RequestResponse<*>?): String? =
    if (failed == null) null else ResponseProviders.getResponseText(failed) ?: (failed.data as? ResponceData)?.error
