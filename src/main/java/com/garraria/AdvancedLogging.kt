package com.garraria

/**
 * Switches for extra debug logging. They are plain static booleans so the admin tools can list and
 * flip them by reflection.
 */
object AdvancedLogging {
    /** Logs the start, end and cancel of every thread transaction. */
    @JvmField var Threads = false

    /** Logs the video players' lifecycle. */
    @JvmField var HLSVideo = false

    /** Logs each screen shown, for counting. */
    @JvmField var Counters = false
}
