package com.session.core.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main thread after a delay.
 */
object Delayed {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val tokens = HashMap<String, Runnable>()

    @JvmStatic
    fun Run(delayMs: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMs)
    }

    @JvmStatic
    fun Run(delayMs: Int, block: () -> Unit) = Run(delayMs.toLong(), block)

    /** Like Run, but a later call with the same token replaces a pending one. */
    @JvmStatic
    fun RunToken(token: String, delayMs: Long, block: () -> Unit) {
        synchronized(tokens) {
            tokens.remove(token)?.let { handler.removeCallbacks(it) }
            lateinit var runnable: Runnable
            runnable = Runnable {
                synchronized(tokens) { if (tokens[token] === runnable) tokens.remove(token) }
                block()
            }
            tokens[token] = runnable
            handler.postDelayed(runnable, delayMs)
        }
    }

    @JvmStatic
    fun RunToken(token: String, delayMs: Int, block: () -> Unit) = RunToken(token, delayMs.toLong(), block)
}
