/*
 * Handles the reply to a marker request. A success is applied only when it matches the latest
 * request; it then hides progress, stores the markers and draws them. An error resets the region,
 * hides progress and shows a toast.
 */
package com.session.maps.ui

import com.session.core.extensions.invisible
import com.session.core.utils.ResponceUtil
import com.garraria.FormHashCalculator
import com.garraria.ToastHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class RequestMarkersListener(
    private val args: Array<Any?>,
    private val near: UIScreenMapsMarketsNear
) : Request.RequestListener<DataResultDynamic> {

    override fun onSuccess(responce: Request.RequestResponse<DataResultDynamic>) {
        // Hashing this listener's args and comparing the hash with lastToken drops stale replies.
        // A null lastToken drops every reply.
        val responseHash = FormHashCalculator.Get(*args)
        val lastRequestHash = near.lastToken ?: return
        if (responseHash != lastRequestHash) {
            return
        }
        invisible(near.progressView)
        near.setLastMarkers(responce.data)
        near.setupMarkers(responce.data)
    }

    override fun onError(responce: Request.RequestResponse<DataResultDynamic>?) {
        // With the region cleared, the next camera idle calls update with false.
        near.lastRequestedRegion = null
        invisible(near.progressView)
        ToastHelper.show(ResponceUtil.GetError(responce))
    }

}
