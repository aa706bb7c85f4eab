/*
 * Sends a support message to the Parse backend, optionally with a screenshot of the current
 * screen. SendSupportMessage settles the bitmap on the calling thread, then builds and saves a
 * SupportMessages record inside an HTTP task run by ThreadHelper. If no bitmap is passed,
 * getBitmapScreenshot renders the current activity's root view and any open dialog windows into a
 * scaled bitmap, returning null when it cannot.
 */
package com.session.parse

import android.graphics.Bitmap
import android.graphics.Canvas
import com.parse.ParseFile
import com.parse.ParseObject
import com.session.core.BaseApp
import com.session.core.api.RequestProfile
import com.session.core.dialog.AbstractDialogView
import com.session.core.utils.FioHelper
import com.garraria.AbstractActivity
import com.garraria.Display
import com.garraria.DeviceInfo
import com.garraria.ThreadHelper
import com.garraria.DeviceInfo as DeviceHelper
import com.garraria.io.IO

object ParseSupportHelper {

    fun SendSupportMessage(bitmap: Bitmap?, message: String) {
        // The screenshot is taken before the background task is queued, so it shows the screen as
        // it was at call time.
        val finalBitmap: Bitmap? = bitmap ?: getBitmapScreenshot()
        ThreadHelper.executeHttp {
            val po = ParseObject("SupportMessages")
            po.acl = ParseAclHelper.createSupportMessage()
            if (finalBitmap != null) {
                val b = IO.BytesJPEGFromBitmap(finalBitmap)
                po.put("screenshot", ParseFile("shot.jpg", b))
            }
            po.put("message", message)
            po.put("device", DeviceHelper.ID())
            po.put("ua", DeviceInfo.getUserAgent())
            if (RequestProfile.hasMemberId())
                // The non-null assertion depends on hasMemberId having confirmed that cached
                // profile data exists.
                po.put("memberId", RequestProfile.cacheData!!.member_id)

            val cacheData = RequestProfile.cacheData
            if (cacheData != null)
                po.put("name", FioHelper.getFio(cacheData.name, cacheData.surname))

            po.save()
            po
        }
    }

    fun getBitmapScreenshot(integer: Int? = null): Bitmap? {
        val sourceView = BaseApp.currentActivity?.window?.decorView ?: return null

        try {
            // Skip capture while the activity is not started
            if (BaseApp.currentActivity is AbstractActivity
                    && (BaseApp.currentActivity as AbstractActivity).isStarted == false)
                return null

            // Scale factor for a target height, e.g. integer 960 on a 1920-pixel-tall view gives
            // 0.5, so a 1080-wide view becomes 540 wide; null keeps a factor of 1.
            val resize = (integer ?: sourceView.measuredHeight).toFloat() / sourceView.measuredHeight.toFloat()
            val bitmap = Bitmap.createBitmap((sourceView.measuredWidth * resize).toInt(),
                    ((sourceView.measuredHeight - Display.topPadding - Display.bottomPadding) * resize).toInt(),
                    Bitmap.Config.RGB_565)
            val tempCanvas = Canvas(bitmap)
            tempCanvas.save()
            tempCanvas.scale(resize, resize)
            // Shifting up by the top padding, with the height already reduced by both paddings,
            // crops those strips out of the image.
            tempCanvas.translate(0F, (-Display.topPadding).toFloat())
            sourceView.draw(tempCanvas)

            try {
                // Dialogs are drawn after the root view so they appear on top; a failure here is
                // only logged and the bitmap is still returned.
                AbstractDialogView.Dialog.AllWindows
                        .forEach { v -> v.draw(tempCanvas) }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            tempCanvas.restore()
            return bitmap
        } catch (ex: Throwable) {
            ex.printStackTrace()
            return null
        }
    }
}
