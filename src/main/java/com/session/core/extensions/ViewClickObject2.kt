package com.session.core.extensions

import android.view.View

/**
 * Receiver of a [clickAsync] / [clickBlockAsync] block, typed by the clicked view.
 */
class ViewClickObject2<D : View>(val view: D)
