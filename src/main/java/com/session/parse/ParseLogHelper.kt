/*
 * Writes diagnostic records to Parse. sendCrashReport saves an ErrorHistory object with the
 * history text, stacktrace and user and device details, then returns the history string.
 * sendMemberId keeps one MemberId row per device id. The isSendMemberId flag gates it: the flag
 * starts true, so nothing is sent until resetSendMember sets it false. compareAndSet then lets
 * only one call through. Each failed query, lookup or save sets the flag false again, so a later
 * call can retry.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.api.RequestProfile
import com.session.core.extensions.displayHeight
import com.session.core.extensions.displayWidth
import com.session.core.utils.DateFormats
import com.garraria.AppResources
import com.garraria.DeviceInfo as DeviceIdentity
import com.garraria.DeviceInfo
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.TimeUtils as TimeProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ParseLogHelper {

	@JvmStatic
	fun sendCrashReport(segment: String, stacktrace: String) =
		HistoryHelper.toHistoryString().apply history@{
			// The history string is built before the clear, so the saved record holds the entries
			// being cleared.
			HistoryHelper.clear()
			val build = DeviceInfo.appVersionCode
			val name = RequestProfile.cacheData?.username
				?: DeviceIdentity.ID()
			ParseObject("ErrorHistory").apply {
				put("stacktrace", stacktrace)
				put("text", this@history)
				put("memberId", RequestProfile.cacheData?.member_id ?: "")
				put("build", build)
				put("time", DateFormats.formatTime(TimeProvider.now))
				put("ua", DeviceInfo.userAgent)
				put("name", name)
				BaseApp.currentScreen?.inAppUrl?.let { put("url", it) }
				// saveEventually queues the object instead of waiting for the network.
				saveEventually()
			}
		}

	fun resetSendMember() {
		isSendMemberId.set(false)
	}

	internal var isSendMemberId: AtomicBoolean = AtomicBoolean(true)
	fun sendMemberId() = GlobalScope.launch(context = Dispatchers.IO) {
		try {
			if (!(isSendMemberId.compareAndSet(false, true))) return@launch
			Parse.initParseJob.join()
			// Without a cached member id, the call returns and leaves the flag true, so only
			// another resetSendMember allows a new send.
			val memberId: String = RequestProfile.cacheData?.member_id ?: return@launch
			val device = "id" + DeviceIdentity.ID()
			val build = DeviceInfo.appVersionCode
			val name = RequestProfile.cacheData?.username ?: ""
			val query = ParseQuery.getQuery<ParseObject>("MemberId").apply {
				whereEqualTo("device", device)
			}
			val obj = query.findAsync().await()

			val list = obj?.first
			// If no row exists and the query has no error in second, a new MemberId object is
			// made. If the query has an error, item is null and the flag is cleared.
			val item = list?.getOrNull(0) ?: if (obj?.second == null) {
				ParseObject("MemberId")
			} else null
			if (item != null) {
				try {
					// Rows after the first are deleted, so the device keeps a single MemberId row.
					if (list != null && list.size > 1)
						ParseObject.deleteAllInBackground(list.subList(1, list.size))
				} catch (e: Exception) {
					e.printStackTrace()
				}
				item.apply {
					ACL = AclFactory.createMemberId()
					put("memberId", memberId)
					put("device", device)
					put("build", build)
					// Sizes are raw pixels and pixels divided by each density, truncated; for
					// example, 1080x1920 at density 2.625 gives scaled 411x731.
					put(
						"stat",
						"screen:" + displayWidth + "x" + displayHeight +
								";scaled:" + (displayWidth / AppResources.density).toInt() +
								"x" + (displayHeight / AppResources.density).toInt() +
								";notscaled:" + (displayWidth / AppResources.densityNotScaled).toInt()
								+ "x" + (displayHeight / AppResources.densityNotScaled).toInt() +
								";freespace:" + Logger.getFreeSpaceMb() + "mb;"
					)
					put("time", DateFormats.formatTime(TimeProvider.now))
					put("ua", DeviceInfo.userAgent)
					put("name", name)
					put("token", "")
					put("debug", false)
					Core.run {

						// A phone is stored only when both the code and the number are cached.
						if (lastPhoneCodeText.hasCache() && lastPhoneText.hasCache())
							put("phone", "${lastPhoneCodeText.get()}${lastPhoneText.get()}")
					}

					// A failed background save clears the flag so a later call can send again.
					saveInBackground { e ->
						if (e != null)
							isSendMemberId.set(false)
					}
				}
			} else {
				isSendMemberId.set(false)
			}


		} catch (e: Exception) {
			e.printStackTrace()
			isSendMemberId.set(false)
		}
	}

}
