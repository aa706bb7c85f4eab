package com.session.core.components

import android.app.Activity
import com.garraria.EventsUtils

/**
 * Base for app-level components that receive the Activity with each lifecycle callback and also
 * act as an EventsUtils.EventHandler. All hooks, including handle, do nothing by default.
 */
abstract class IComponentApp : EventsUtils.EventHandler {
    open fun onCreateActivity(activity: Activity) {}

    open fun onStartActivity(activity: Activity) {}

    open fun onResumeActivity(activity: Activity) {}

    open fun onPauseActivity(activity: Activity) {}

    open fun onStopActivity(activity: Activity) {}

    open fun onDestroyActivity(activity: Activity) {}

    override fun handle(event: Int, data: Any?) {}
}
