package com.garraria

/**
 * Runs a block in the background and hands its result, possibly null, to completion on the main
 * thread. execute uses the general pool, executeHttp the network pool.
 */
object ThreadHelper {

    @JvmStatic
    fun <T> execute(run: () -> T?, completion: (T?) -> Unit) {
        ThreadTransanction.execute("ThreadHelper.execute", task(run, completion))
    }

    @JvmStatic
    fun <T> execute(run: () -> T?) = execute(run) {}

    @JvmStatic
    fun <T> executeHttp(run: () -> T?, completion: (T?) -> Unit) {
        ThreadTransanction.execute_http("ThreadHelper.executeHttp", task(run, completion))
    }

    @JvmStatic
    fun <T> executeHttp(run: () -> T?) = executeHttp(run) {}

    private fun <T> task(run: () -> T?, completion: (T?) -> Unit) = object : ThreadTransanction.Task<T> {
        override fun run(): T? = run()
        override fun result(status: ThreadTransanction.ThreadStatus, result: T?) = completion(result)
    }
}
