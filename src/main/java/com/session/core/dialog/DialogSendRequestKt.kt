/*
 * Extension functions on Request that run it inside a ProgressDialogView. showProgressAsync
 * suspends the caller until the dialog closes, then resumes with the data from a success result or
 * from the error response. The two showProgress overloads register the dialog with
 * getSessiaProgress, pass only successful results to the callback, and return the dialog to the
 * caller.
 */
package com.session.core.dialog

import android.content.Context
import com.session.core.BaseApp
import com.session.core.interfaces.getSessiaProgress
import com.garraria.updater.Request
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun <D: Serializable> Request<D>.showProgressAsync(activity: Context, nameBnt:String?, vararg args:Any) : D {
    return suspendCoroutine { cont ->

        var data: D? = null
        val progress = ProgressDialogView<D>(activity)
        progress.setData(
            nameBnt,
            this, args,
            object : ICallbackResult<D> {
                override fun onComplete(result: D) {
                    data = result
                }
            },
            null
        )

        // On failure the response's data is kept, so the coroutine can still resume with it when
        // the dialog closes.
        progress.setOnError {
            data = it.data
            false
        }

        progress.setCloseCallback(object : AbstractDialogView.ICloseCallback {
            override fun onClose() {
                // resume only when data was received, and only once
                if (data != null) {
                    cont.resume(data!!)
                    data = null
                }
            }
        })

        progress.show()

    }
}



fun <D: Serializable> Request<D>.showProgress(context: Context, vararg args:Any, callback:(D)-> Unit) : ProgressDialogView<D> {

    val progress = ProgressDialogView<D>(context)

    getSessiaProgress().registerProgressView(progress, 100)

    progress.setData(
        null,
        this, args,
        object : ICallbackResult<D> {
            override fun onComplete(result: D) {
                callback(result)
            }
        },
        null
    )

    progress.show()

    return progress
}

fun <D: Serializable> Request<D>.showProgress(vararg args:Any, callback:(D)-> Unit) : ProgressDialogView<D> {
    // Uses the current activity when there is one and otherwise falls back to BaseApp.current as
    // the context.
    val progress = ProgressDialogView<D>(
        BaseApp.currentActivity ?: BaseApp.current
    )

    getSessiaProgress().registerProgressView(progress, 100)

    progress.setData(
        null,
        this, args,
        object : ICallbackResult<D> {
            override fun onComplete(result: D) {
                callback(result)
            }
        },
        null
    )


    progress.show()

    return progress
}
