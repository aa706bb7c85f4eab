package com.session.core.dialog

/** Told that a request shown in a dialog has succeeded. */
interface ICallback {
    fun onComplete()
}
