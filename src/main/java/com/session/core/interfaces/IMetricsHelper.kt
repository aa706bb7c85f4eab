package com.session.core.interfaces

/**
 * Usage metrics.
 */
interface IMetricsHelper {
    /**
     * Saves the user actions gathered so far.
     */
    fun saveActionList()
}
