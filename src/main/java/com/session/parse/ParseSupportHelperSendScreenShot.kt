/*
 * A task that, when invoked, synchronously saves a Screenshots record holding an optional JPEG,
 * the device ID, the message, and the member ID and name when profile data is cached. Unlike
 * SendSupportMessage, it sets no ACL or user agent and does not choose its own thread.
 */
package com.session.parse

import android.graphics.Bitmap
import com.parse.ParseFile
import com.parse.ParseObject
import com.session.core.api.RequestProfile
import com.session.core.utils.FioHelper
import com.garraria.DeviceInfo as DeviceHelper
import com.garraria.io.IO

internal class ParseSupportHelperSendScreenShot(private val bitmap: Bitmap?,
                                                private val message: String) : () -> Unit
{
    override fun invoke()
    {
        val po = ParseObject("Screenshots")

        if (bitmap != null)
        {
            val b = IO.BytesJPEGFromBitmap(bitmap)
            po.put("screenshot", ParseFile("shot.jpg", b))
        }

        po.put("device", DeviceHelper.ID())
        po.put("message", message)

        if (RequestProfile.hasMemberId())
            po.put("memberId", RequestProfile.cacheData!!.member_id)

        val cacheData = RequestProfile.cacheData
        if (cacheData != null)
            po.put("name", FioHelper.getFio(cacheData.name, cacheData.surname))

        // This save blocks, so invoke belongs on a background thread.
        po.save()

    }
}
