package com.session.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import com.session.core.BaseApp

/**
 * Finds views by class in the view tree. A null root means the current activity's window.
 */
object ViewHelper {

    private fun currentRoot(): View? = BaseApp.currentActivity?.window?.decorView

    private fun activityOf(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** The first view of class cls in the tree of root (root included), depth first. */
    @JvmStatic
    @JvmOverloads
    fun <T> SearchChild(cls: Class<T>, root: View? = null): T? {
        val start = root ?: currentRoot() ?: return null
        if (cls.isInstance(start)) return cls.cast(start)
        if (start is ViewGroup) {
            for (i in 0 until start.childCount) {
                SearchChild(cls, start.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /** Every view of class cls in the tree of root (root included). */
    @JvmStatic
    fun <T> SearchChildren(cls: Class<T>, root: View?): List<T> {
        val result = ArrayList<T>()
        fun walk(view: View) {
            if (cls.isInstance(view)) result.add(cls.cast(view)!!)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        (root ?: currentRoot())?.let { walk(it) }
        return result
    }

    /** The nearest ancestor of view (view included) of class cls. */
    @JvmStatic
    fun <T> SearchParent(cls: Class<T>, view: View?): T? {
        var v: Any? = view
        while (v != null) {
            if (cls.isInstance(v)) return cls.cast(v)
            v = (v as? View)?.parent
        }
        return null
    }

    @JvmStatic
    fun <T> SearchInCurrentActivity(cls: Class<T>): T? {
        val root = currentRoot() ?: return null
        return SearchChild(cls, root)
    }

    @JvmStatic
    fun <T> SearchInActivity(context: Context?, cls: Class<T>): T? {
        val root = activityOf(context)?.window?.decorView ?: return null
        return SearchChild(cls, root)
    }
}
