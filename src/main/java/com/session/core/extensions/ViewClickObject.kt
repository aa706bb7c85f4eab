package com.session.core.extensions

import android.view.View

/**
 * Receiver of a [click] block: the view that was clicked.
 */
class ViewClickObject(val view: View)
