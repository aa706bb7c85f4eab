package com.garraria

import android.annotation.SuppressLint
import android.content.Context

/** Holds the Application context, set once by the Application in onCreate. */
object AppContext {
    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun set(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun get(): Context = context ?: throw IllegalStateException("AppContext is not set")
}
