package com.session.moderate_receipt

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.sendEvent

/**
 * When the activity comes back, its moderation views check the statuses again: decisions sent
 * or delays run out while it was away are shown.
 */
class ModerateReceiptComponentActivity(context: BaseActivity) : IComponentActivity(context) {
    override fun onResumeActivity() {
        sendEvent(IModerateReceiptHelper.eventModeration)
    }
}
