package com.session.core.interfaces

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Push token, analytics, dynamic links and the SMS retriever.
 */
interface IFirebaseHelper {
    /**
     * The push token; blocks, so read it off the main thread. Null when unavailable.
     */
    val token: String?

    fun sendTracking(content: View)

    fun sendCustomTracking(eventType: String, eventProperties: Map<String, Any>)

    fun logSignUp()

    fun logLogin()

    fun isGooglePlayServicesAvailable(context: Context): Boolean

    fun registerDynamicLinkDomain(domain: String)

    fun registerIosApp(params: DataIosApp)

    suspend fun createDynamicInviteLink(invite: String): Uri?

    suspend fun createDynamicLink(originalLink: String): Uri?

    suspend fun getFirebaseDynamicLink(intent: Intent): Uri?

    fun sendFirebaseDynamicLink(intent: Intent)

    fun requestStartSMSRetriever()
}
