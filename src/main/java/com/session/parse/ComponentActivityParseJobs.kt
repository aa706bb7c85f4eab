package com.session.parse

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import kotlinx.coroutines.launch

/**
 * Parse's work while the activity is started: the configs are loaded and followed live, and
 * the device's member id is sent.
 */
class ComponentActivityParseJobs(activity: BaseActivity) : IComponentActivity(activity) {

    override fun onStartActivity() {
        ParseConfigHelper.checkConfigsStorageAndUpdates()
        baseActivity.launch { ParseLiveQueryHelper.subscribeConfigs() }
        ParseLogHelper.resetSendMember()
        ParseLogHelper.sendMemberId()
    }

    override fun onStopActivity() {
        ParseLiveQueryHelper.unsubscribeConfigs()
    }
}
