package com.session.core.extensions

import android.view.View
import com.session.core.BaseApp
import com.session.core.interfaces.Api
import com.session.core.interfaces.FirebaseOpt
import com.session.core.utils.PickFileUtils
import com.garraria.updater.Request
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The request arguments as an array, in order (Request.Args: a Java array, so callers may take it
 * as Array<Any> or as Array<Any?>).
 */
fun Args(vararg args: Any?) = Request.Args(*args)

/**
 * Sends the request at once (from the main thread) and completes with its response.
 */
fun <D : Serializable> Request<D>.sendAsync(vararg args: Any?): Deferred<Request.RequestResponse<D>> {
    val request = this
    return GlobalScope.async(Dispatchers.Main) {
        suspendCoroutine { cont ->
            request.SendWithCallback({ response -> cont.resume(response) }, *args)
        }
    }
}

@JvmName("sendAsyncRequest")
fun <D : Serializable> sendAsync(request: Request<D>, vararg args: Any?): Deferred<Request.RequestResponse<D>> =
    request.sendAsync(*args)

/**
 * Shows the shared progress dialog on the current activity; each call needs one [hideProgress].
 */
fun showProgress() {
    PickFileUtils.createProgress(BaseApp.currentActivity ?: BaseApp.current)
}

fun hideProgress() {
    PickFileUtils.closeProgress()
}

/**
 * Reports a referral of the member with this id to the server.
 */
fun String.sendReferal() {
    Api.userApi.postReferal.Send(this)
}

@JvmName("sendReferalOf")
fun sendReferal(memberId: String) = memberId.sendReferal()

/**
 * Reports the screen shown to the analytics helper.
 */
fun View.sendTracking() {
    FirebaseOpt?.sendTracking(this)
}

fun sendCustomTrackingAction(eventType: String, data: Map<String, Any>? = null) {
    FirebaseOpt?.sendCustomTracking(eventType, data ?: emptyMap())
}
