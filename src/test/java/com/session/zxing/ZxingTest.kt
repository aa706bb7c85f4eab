package com.session.zxing

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.session.core.interfaces.IZxingHelper
import com.garraria.modules.Helpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZxingTest {
    @Test
    fun qrCodeDrawnFromText() {
        val bitmap = Helpers.get(IZxingHelper::class.java)!!.encodeAsBitmap("member:M-7", 300)!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Black modules on a transparent background.
        assertTrue(pixels.all { it == 0xFF000000.toInt() || it == 0x00FFFFFF })
        assertEquals(0x00FFFFFF, pixels[0])
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("member:M-7", text)
    }
}
