/*
 * Slows callers down when requests come too fast, keeping the timestamps of the last 15 calls in a
 * shared list guarded by its own lock.
 */
package com.session.core.api

import com.session.core.extensions.getCurrentTime
import java.util.LinkedList

object RequestUtilLimiter {
    private const val limit = 15
    private const val timeLimit: Long = 2500
    private val listRequest = LinkedList<Long>()

    @JvmStatic
    fun tryLimit() {
        val currentTime = getCurrentTime()
        var needLimit = false
        var minTime: Long = 0L
        synchronized(listRequest) {
            listRequest.add(currentTime)

            while (listRequest.size > limit)
                listRequest.removeAt(0)

            needLimit = listRequest.size == limit
            minTime = listRequest.first
        }
        // When the list is full and its oldest timestamp is under 2500 ms old, the caller sleeps
        // 1000 ms. For example, 15 calls within 2 s make the 15th wait. The sleep runs outside the
        // lock, so other threads can still record their calls.
        if (needLimit && (currentTime - minTime) < timeLimit)
            Thread.sleep(1000)
    }
}
