package com.garraria

/**
 * The IntervalService for Kotlin users that give the interval as a timeout property. Same ticks,
 * start and stop as IntervalService, which does the work.
 */
abstract class RepeatingService {
    /** Milliseconds between two ticks. */
    open val timeout: Int get() = 1000

    abstract fun process()

    private val service = object : IntervalService() {
        override fun process() = this@RepeatingService.process()
        override fun getTimeout(): Int = this@RepeatingService.timeout
    }

    val isStarted: Boolean get() = service.isStarted

    open fun start() = service.start()

    open fun start(delay: Int) = service.start(delay)

    open fun startDelayed() = service.startDelayed()

    open fun stop() = service.stop()
}
