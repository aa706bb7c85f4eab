/*
 * Contract for app-level actions: clearing user cache, optionally with history, naming the main
 * and splash activities, and listing user data tunnels.
 */
package com.session.core.interfaces

import com.session.core.utils.IUserDataTunnel

interface IApplicationHelper {
    fun clearUserCache(history: Boolean = true): ArrayList<String>
    fun getMainActivity(): String
    fun getSplashActivity(): String
    fun getUserDataTunnels(): Array<IUserDataTunnel<*>>?
}
