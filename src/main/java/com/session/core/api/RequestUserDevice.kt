/*
 * Registers this device with the backend by sending a PUT with a "user_device" JSON body to
 * "userDevice". The body carries the device id, model, OS and app versions and the push token. The
 * token comes from the IFirebaseHelper module unless a single argument overrides it. With no push
 * token or no cached auth token, it returns a locally built 204 result without any network call.
 * isSuccess accepts an OK or 404 response, and any response on the test domain.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.interfaces.IFirebaseHelper
import com.garraria.DeviceInfo as DeviceIdentity
import com.garraria.DeviceInfo
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.SettingHelper
import com.garraria.updater.Request
import com.garraria.updater.ResponceData

object RequestUserDevice: com.garraria.updater.Request<ResponceData>(ResponceData::class.java, "UserDevice") 
{
	private val LastPushToken = SettingHelper.Storage(EventsUtils.Id("RequestUserDeviceLastPushToken"), "")
	override fun isSuccess(result: Request.RequestResponse<ResponceData>): Boolean {
		return Core.TestDomain.get() || result.data?.isHttpOk() == true || result.data?.code_raw?.equals(404) == true}

	override fun sendSync(vararg args: Any?): ResponceData?
	{

		var result: ResponceData? = null
		var value: String = ""
		var Last = LastPushToken

		try
		{
			val url = CoreConst.Domain() + "userDevice"
			val cnt = JSONObject()
			val userDevice = JSONObject()

			var pushToken: String? = com.garraria.modules.Helpers.get(IFirebaseHelper::class.java)?.token
			if(args.count() == 1)
				// A single argument must be a String. Otherwise the cast throws, the exception is
				// caught below, and the result stays null.
				pushToken = args[0] as String

			userDevice.put("phone_id", DeviceIdentity.ID())
			userDevice.put("device_os_id", 1)
			pushToken?.let { userDevice.put("push_token", it) }
			userDevice.put("has_push_subscribe", true)
			userDevice.put("device_model", DeviceInfo.getDeviceName())
			userDevice.put("os_version", DeviceInfo.getOsReleaseVersion())
			userDevice.put("app_version", DeviceInfo.getAppVersionName())
			userDevice.put("build_version", "" + DeviceInfo.getAppVersionCode())
			cnt.put("user_device", userDevice)

			// The saved value joins the body and the auth token, so a change to either produces a
			// different string.
			value =  cnt.toString() + Core.token.get()
			Last.get()

			if(pushToken != null && Core.token.hasCache())
			{
				result = RequestUtil.Load(
					this::class.java.simpleName,
					ResponceData::class.java,
					url,
					com.garraria.updater.EMethod.Put,
					cnt.toString()!!,
					false,
					{ "{}" },
					null,
					Core.token.get(),
					true
				)
			}
			else
			{
				result = ResponceData()

				result.code_raw = 204
				// Returning here skips the save step below.
				return result
			}
		}
		catch (e: Exception)
		{
			// Logged only; the method then continues with whatever result was set, which is null
			// if the load never returned.
			Logger.send(e)
		}

		try
		{
			// Saved only on HTTP OK, so a 404 counts as success but stores nothing.
			if (result?.isHttpOk() == true)
				Last.save(value)
		}
		catch (e: Exception)
		{
			Logger.send(e)
		}

		return result;
	}

}
