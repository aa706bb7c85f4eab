package com.session.core.dialog

/** Gets the data of a request that has succeeded, or is told the user cancelled it. */
interface ICallbackCancelable<D> {
    fun onComplete(result: D)

    fun onCancel()
}
