package com.garraria

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Background work in two pools, one for general work and one for network calls. A task runs on a
 * pool and its result is delivered on the main thread: OK with a non-null result, CANCEL when
 * run returned null or threw. The app may take over the execution with customExecute.
 */
object ThreadTransanction {

    enum class ThreadStatus { OK, CANCEL }

    interface Task<T> {
        fun run(): T?
        fun result(status: ThreadStatus, result: T?)
    }

    /** Debug log of the transactions, on while AdvancedLogging.Threads is set. */
    object Logging {
        @JvmStatic
        fun hasLogging(): Boolean = AdvancedLogging.Threads

        @JvmStatic
        fun log(text: String) = log("ThreadTransanction", text)

        @JvmStatic
        fun log(tag: String, text: String) {
            Log.d(tag, text)
        }
    }

    @JvmField
    val logger = Logging

    @JvmField
    val Tracer = Logging

    @JvmStatic
    fun log(tag: String, text: String) = Logging.log(tag, text)

    /**
     * When set, every task is handed to it (tag, pool, task) instead of the default execution;
     * it must call task.run off the main thread and task.result on it.
     */
    @JvmStatic
    var customExecute: ((tag: String, pool: ThreadPoolExecutor, task: Task<Any?>) -> Unit)? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val pool: ThreadPoolExecutor by lazy {
        createPool("pool", maxOf(2, Runtime.getRuntime().availableProcessors()))
    }

    private val poolHttp: ThreadPoolExecutor by lazy { createPool("http", 6) }

    private fun createPool(name: String, size: Int): ThreadPoolExecutor {
        val counter = AtomicInteger()
        val factory = ThreadFactory { r -> Thread(r, "$name-${counter.incrementAndGet()}") }
        return ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), factory).apply {
            allowCoreThreadTimeOut(true)
        }
    }

    @JvmStatic
    fun threadPool(): ThreadPoolExecutor = pool

    @JvmStatic
    fun threadPool_http(): ThreadPoolExecutor = poolHttp

    @JvmStatic
    fun <T> execute(tag: String, task: Task<T>) = execute(tag, pool, task)

    @JvmStatic
    fun <T> execute_http(tag: String, task: Task<T>) = execute(tag, poolHttp, task)

    @Suppress("UNCHECKED_CAST")
    private fun <T> execute(tag: String, executor: ThreadPoolExecutor, task: Task<T>) {
        customExecute?.let {
            it(tag, executor, task as Task<Any?>)
            return
        }
        if (Logging.hasLogging()) Logging.log("Thread start: $tag")
        executor.execute {
            val result = try {
                task.run()
            } catch (e: Throwable) {
                if (Logging.hasLogging()) Logging.log("Thread stop with status 'Cancel': $tag $e")
                Logger.send(e)
                null
            }
            mainHandler.post {
                try {
                    task.result(if (result == null) ThreadStatus.CANCEL else ThreadStatus.OK, result)
                } catch (e: Throwable) {
                    Logger.send(e)
                }
            }
        }
    }
}
