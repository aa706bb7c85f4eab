package com.session.core.interfaces

/**
 * Leak detection in debug builds.
 */
interface ILeakCanaryHelper {
    /**
     * Watches [watchedObject], which should soon be garbage collected, for leaks.
     */
    fun watch(watchedObject: Any, description: String)
}
