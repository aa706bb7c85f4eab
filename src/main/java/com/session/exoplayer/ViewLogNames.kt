package com.session.exoplayer

import android.view.View

/** The tag of a view's log lines: its class's simple name. */
internal val View.tagName: String
    get() = javaClass.simpleName

/** Tells the views apart in the log lines. */
internal val View.viewId: Int
    get() = System.identityHashCode(this)
