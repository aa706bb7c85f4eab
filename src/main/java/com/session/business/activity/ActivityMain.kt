/*
 * Main activity that, after the base setup, hands RequestUserDevice.Send to Delayed.RunToken under
 * a fixed token string with 4000.
 */
package com.session.business.activity

import android.os.Bundle

import com.session.core.api.RequestUserDevice
import com.session.core.utils.Delayed
import com.session.registration.activity.BaseActivityMain

class ActivityMain : BaseActivityMain(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Delayed.RunToken("ActivityMain_UserDevice", 4000) {
            RequestUserDevice.Send()
        }
    }
}
