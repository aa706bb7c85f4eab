package com.session.moderate_receipt

import com.session.core.data.DataPost
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * A view on screen that shows a failed moderation of a post itself, instead of the general toast.
 */
interface ModerateErrorCallback {
    /**
     * True when the error was shown here.
     */
    fun onModerateError(post: DataPost, response: Request.RequestResponse<DataResultDynamic>): Boolean
}
