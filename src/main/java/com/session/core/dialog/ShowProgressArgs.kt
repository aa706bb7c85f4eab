package com.session.core.dialog

import com.session.core.BaseApp
import com.session.core.interfaces.getSessiaProgress
import com.garraria.updater.Request
import java.io.Serializable

/**
 * Sends the request with args (the arguments as one array) under a progress dialog on the current
 * activity; callback gets the data once it succeeds.
 */
fun <D : Serializable> Request<D>.showProgress(args: Array<out Any?>, callback: (D) -> Unit): ProgressDialogView<D> {
    val progress = ProgressDialogView<D>(BaseApp.currentActivity ?: BaseApp.current)
    getSessiaProgress().registerProgressView(progress, 100)
    progress.setData(null, this, args, object : ICallbackResult<D> {
        override fun onComplete(result: D) {
            callback(result)
        }
    }, null)
    progress.show()
    return progress
}

/** The same with the request as the first argument. */
@JvmName("showProgressOf")
fun <D : Serializable> showProgress(request: Request<D>, args: Array<out Any?>, callback: (D) -> Unit): ProgressDialogView<D> =
    request.showProgress(args, callback)
