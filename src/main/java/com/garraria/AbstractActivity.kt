package com.garraria

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base activity of the framework. It receives app events while it exists and passes them on to
 * the EventListener views of its window, tells registered views and handlers about its
 * lifecycle, reports the window's system bar insets to Display, and keeps a per-class cache of
 * detached views for reuse.
 */
abstract class AbstractActivity : AppCompatActivity(), EventsUtils.EventHandler {

    /** Told when the activity starts, resumes, pauses and stops. */
    interface LifecycleListener {
        fun onStart()
        fun onResume()
        fun onPause()
        fun onStop()
    }

    /** A lifecycle listener that is also told of destroy and may block the back button. */
    interface ActivityHandler : LifecycleListener {
        fun onDestroy()
        fun isBlockBack(): Boolean
    }

    /** A view in the activity's window that gets the app events the activity receives. */
    interface EventListener : EventsUtils.EventHandler

    /** Detached views kept by class for reuse; the values are the callers' own collections. */
    val mapViewCache = HashMap<Class<*>, Any>()

    var isStarted = false
        private set

    private var isResumed = false

    private val listeners = CopyOnWriteArrayList<LifecycleListener>()

    fun isResumedActivity(): Boolean = isResumed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventsUtils.Bind(this)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            Display.update(insets.systemWindowInsetTop, insets.systemWindowInsetBottom)
            ViewCompat.onApplyWindowInsets(v, insets)
        }
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
        listeners.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        listeners.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        listeners.forEach { it.onPause() }
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
        listeners.forEach { it.onStop() }
    }

    override fun onDestroy() {
        super.onDestroy()
        listeners.forEach { (it as? ActivityHandler)?.onDestroy() }
        listeners.clear()
        mapViewCache.clear()
        EventsUtils.Unbind(this)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (listeners.any { (it as? ActivityHandler)?.isBlockBack() == true }) return
        super.onBackPressed()
    }

    /** Passes the event to the EventListener views of the window that are not bound themselves. */
    override fun handle(eventId: Int, data: Any?) {
        val root = window?.peekDecorView() ?: return
        val found = ArrayList<EventListener>()
        collectListeners(root, found)
        found.forEach { if (!EventsUtils.isBound(it)) it.handle(eventId, data) }
    }

    private fun collectListeners(view: View, out: MutableList<EventListener>) {
        if (view is EventListener) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectListeners(view.getChildAt(i), out)
    }

    companion object {
        @JvmStatic
        fun AddHandler(activity: Context?, handler: ActivityHandler) {
            val a = activityOf(activity) ?: return
            if (!a.listeners.contains(handler)) a.listeners.add(handler)
        }

        @JvmStatic
        fun RemoveHandler(activity: Context?, handler: ActivityHandler) {
            activityOf(activity)?.listeners?.remove(handler)
        }

        /** Registers a view with the activity of its context. */
        @JvmStatic
        fun <T> AddHandler(view: T) where T : View, T : LifecycleListener {
            val a = activityOf(view.context) ?: return
            if (!a.listeners.contains(view)) a.listeners.add(view)
        }

        @JvmStatic
        fun <T> RemoveHandler(view: T) where T : View, T : LifecycleListener {
            activityOf(view.context)?.listeners?.remove(view)
        }

        private fun activityOf(context: Context?): AbstractActivity? {
            val activity: Activity? = if (context is Activity) context else context?.let { EventsUtils.activityOf(it) }
            return activity as? AbstractActivity
        }
    }
}
