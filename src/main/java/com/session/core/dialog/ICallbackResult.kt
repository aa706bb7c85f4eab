package com.session.core.dialog

/** Gets the data of a request that has succeeded. */
interface ICallbackResult<D> {
    fun onComplete(result: D)
}
