/*
 * Runs each dispatched coroutine block on a thread of the wrapped ThreadPoolExecutor.
 */
package com.session.core.extensions

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ThreadPoolExecutor
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on the threads of [pool].
 */
class BaseMyPool(private val pool: ThreadPoolExecutor) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // A task the pool rejects is handled by the pool's own rejection policy.
        pool.execute(block)
    }
}
