package com.session.business

import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IApplicationHelper
import com.session.core.utils.IUserDataTunnel
import com.session.registration.activity.tunnels.ApplicationStatusTunnel
import com.session.registration.activity.tunnels.LoyaltySettingsTunnel
import com.session.registration.activity.tunnels.ProfileTunnel
import com.session.registration.activity.tunnels.RequestTagsTunnel
import com.garraria.modules.Modules

/**
 * The app's activities and the steps a user passes after signing in.
 */
object ApplicationHelper : IApplicationHelper {
    override fun getMainActivity(): String = "com.session.business.activity.ActivityMain"

    override fun getSplashActivity(): String = "com.session.business.activity.ActivitySplash"

    /** In this order: a later step may read the data of an earlier one (the company's role). */
    override fun getUserDataTunnels(): Array<IUserDataTunnel<*>> = arrayOf(
        ProfileTunnel(),
        ApplicationStatusTunnel(),
        LoyaltySettingsTunnel(),
        RequestTagsTunnel(),
    )

    /** Each module drops its user's data; returns the files they keep. */
    override fun clearUserCache(history: Boolean): ArrayList<String> {
        val excludeList = ArrayList<String>()
        Modules.all.forEach { (it as? ICoreModuleLoader)?.clearUserCache(excludeList, history) }
        return excludeList
    }
}
