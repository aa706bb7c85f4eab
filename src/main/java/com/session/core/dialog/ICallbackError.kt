package com.session.core.dialog

import com.garraria.updater.Request
import java.io.Serializable

/** Told that the request of a DialogSendRequest has failed. */
interface ICallbackError<D : Serializable> {
    fun onError(dialog: DialogSendRequest<D>, result: Request.RequestResponse<D>)
}
